/*
 * Opens FoodMasterialActivity from JavaScript, blank through pushToFoodMaterial or prefilled with
 * name, intro, main picture, sid and location through pushToFoodMaterialDetail. Both methods
 * reject an empty uid, seed Constant.UID while it is still empty, store the application React
 * context in a static field and resolve the promise right away instead of keeping it. The intent
 * extras use largely the same keys as TelroRaEditor's, with a different content placeholder.
 */
package com.telrora;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.activity.FoodMasterialActivity;
import com.mellelia.ue.R;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.utils.Constant;

public class TelroRaFoodMaterial extends ReactContextBaseJavaModule {


    /**
     * Static and replaced with the application context on each launch.
     */
    public static ReactContext reactContext = null;

    public TelroRaFoodMaterial(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    public static final String TAG="TelroRaFoodMaterial";

    @Override
    public String getName() {
        return "TelroRaFoodMaterial";
    }

    @ReactMethod
    public void pushToFoodMaterial(String uid,Promise promise){

        // A null or empty uid resolves {code: -1} and opens nothing.
        if(uid == null || "".equals(uid)){
            WritableMap params = Arguments.createMap();
            params.putInt("code", -1);
            promise.resolve(params);
            return;
        }else{
            // The first non-empty uid stays in Constant.UID and later ones are ignored.
            if(Constant.UID == null || "".equals(Constant.UID)){
                Constant.UID = uid;
            }
        }

        // A null activity resolves {code: -1} without starting anything.
        Activity activity=getCurrentActivity();
        if(activity != null){
            reactContext = getReactApplicationContext();
            Intent intent = new Intent(getCurrentActivity(),FoodMasterialActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("TITLE_PARAM","");
            bundle.putString("CONTENT_PARAM","");
            bundle.putString("TITLE_PLACEHOLDER_PARAM",getCurrentActivity().getString(R.string.example_post_title_placeholder));
            bundle.putString("CONTENT_PLACEHOLDER_PARAM","介绍一下您的食材(图片+文字)");
            bundle.putInt("EDITOR_PARAM",1);
            intent.putExtras(bundle);
            // type 2 is set on the blank launch too, unlike TelroRaEditor.editor.
            intent.putExtra("type",2);
            activity.startActivity(intent);
            // Code 1 only means the editor was opened; what is saved there goes to JS as an event.
            WritableMap params = Arguments.createMap();
            params.putInt("code", 1);
            promise.resolve(params);
        }else{
            WritableMap params = Arguments.createMap();
            params.putInt("code", -1);
            promise.resolve(params);
        }
    }

    @ReactMethod
    public void pushToFoodMaterialDetail(String uid,String sid,String name,String intro,String mainPic,String address,String lat,String lon,Promise promise){

        if(uid == null || "".equals(uid)){
            WritableMap params = Arguments.createMap();
            params.putInt("code", -1);
            promise.resolve(params);
            Log.i(TAG,"返回");
            return;
        }else {
            if (Constant.UID == null || "".equals(Constant.UID)) {
                Constant.UID = uid;
            }
        }

        // Unlike pushToFoodMaterial, both branches here fall through to one shared resolve at the
        // end, so a non-empty uid settles the promise exactly once. Each argument is logged before
        // the "null" cleanup, so the log shows the values exactly as received.
        if(getCurrentActivity() != null){
            reactContext = getReactApplicationContext();
            Log.i(TAG,"uid:" + uid);
            Log.i(TAG,"sid:" + sid);
            Log.i(TAG,"name:" + name);
            Log.i(TAG,"intro:" + intro);
            Log.i(TAG,"mainpic:" + mainPic);
            Log.i(TAG,"address:" + address);

            Log.i(TAG,"lat:" + lat);
            Log.i(TAG,"lon:" + lon);

            // The literal text "null" is treated as missing and becomes an empty string, and lat
            // and lon below get the same treatment.
            if(address == null || "null".equals(address)){
                address = "";
            }

            if(lat == null || "null".equals(lat)){
                lat = "";
            }

            if(lon == null || "null".equals(lon)){
                lon = "";
            }

            Intent intent = new Intent(getCurrentActivity(),FoodMasterialActivity.class);
            Bundle bundle = new Bundle();
            // name fills the title field and intro the content field; these, like mainPic and sid,
            // are passed without the "null" cleanup.
            bundle.putString("TITLE_PARAM",name);
            bundle.putString("CONTENT_PARAM",intro);
            bundle.putString("pic_url",mainPic);
            bundle.putString("SID",sid);
            bundle.putString("TITLE_PLACEHOLDER_PARAM",getCurrentActivity().getString(R.string.example_post_title_placeholder));
            bundle.putString("CONTENT_PLACEHOLDER_PARAM","介绍一下您的食材(图片+文字)");
            bundle.putInt("EDITOR_PARAM",1);
            intent.putExtras(bundle);
            intent.putExtra("type",2);
            intent.putExtra("address",address);
            intent.putExtra("name",name);
            intent.putExtra("lat",lat);
            intent.putExtra("lon",lon);
            getCurrentActivity().startActivity(intent);
        }
        // {code: 1} once the editor is open, {code: -1} with no current activity.
        WritableMap params = Arguments.createMap();
        params.putInt("code", getCurrentActivity() != null ? 1 : -1);
        promise.resolve(params);
    }

}
