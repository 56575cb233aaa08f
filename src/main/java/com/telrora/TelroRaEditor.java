/*
 * Opens EditorActivity from JavaScript, either blank through editor or prefilled from an existing
 * entry through editorDetail. Both methods reject an empty uid, seed the shared Constant.UID, keep
 * the caller's promise and the application React context in static fields, pack the form values
 * into intent extras and start the activity from the current one.
 */
package com.telrora;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.activity.EditorActivity;
import com.mellelia.ue.R;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.utils.Constant;

public class TelroRaEditor extends ReactContextBaseJavaModule {


    /**
     * Static and overwritten by each call, so an earlier promise that is still pending is no
     * longer referenced here.
     */
    public static Promise promise=null;
    /**
     * Set to the application context just before each launch.
     */
    public static ReactContext reactContext = null;

    public TelroRaEditor(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    public static final String TAG="EditorActivity";

    @Override
    public String getName() {
        return "TelroRaEditor";
    }

    @ReactMethod
    public void editor(String uid,Promise promise){

        // A null or empty uid resolves {code: -1} before the promise or Constant.UID is touched.
        if(uid == null || "".equals(uid)){
            WritableMap params = Arguments.createMap();
            params.putInt("code", -1);
            promise.resolve(params);
            return;
        }else{
            // Constant.UID is only filled while empty, so the first uid wins: after "a" then "b"
            // it stays "a".
            if(Constant.UID == null || "".equals(Constant.UID)){
                Constant.UID = uid;
            }
        }

        // The promise is kept in a static field. This method never settles it after a successful
        // launch; with no current activity it resolves {code: -1}.
        this.promise=promise;
        if(getCurrentActivity() != null){
            reactContext = getReactApplicationContext();
            Intent intent = new Intent(getCurrentActivity(),EditorActivity.class);
            Bundle bundle = new Bundle();
            // Empty title and content open a blank form; the title placeholder comes from a string
            // resource, while the content placeholder is fixed text.
            bundle.putString("TITLE_PARAM","");
            bundle.putString("CONTENT_PARAM","");
            bundle.putString("TITLE_PLACEHOLDER_PARAM",getCurrentActivity().getString(R.string.example_post_title_placeholder));
            bundle.putString("CONTENT_PLACEHOLDER_PARAM","写点什么吧");
            bundle.putInt("EDITOR_PARAM",1);
            intent.putExtras(bundle);
            getCurrentActivity().startActivity(intent);
        }else{
            WritableMap params = Arguments.createMap();
            params.putInt("code", -1);
            promise.resolve(params);
        }
    }

    @ReactMethod
    public void editorDetail(String uid,String title, String content, String pic_url, String sid, String address, String lat, String lon,Promise promise){

        if(uid == null || "".equals(uid)){
            WritableMap params = Arguments.createMap();
            params.putInt("code", -1);
            promise.resolve(params);
            Log.i(TAG,"返回");
            return;
        }else{
            if(Constant.UID == null || "".equals(Constant.UID)){
                Constant.UID = uid;
            }
        }

        // Stored before the activity check here too; with no activity this same promise is
        // resolved at once with {code: -1}.
        this.promise=promise;
        if(getCurrentActivity() != null){
            reactContext = getReactApplicationContext();

            // The literal text "null" counts as missing, like a real null, and becomes an empty
            // string; lat and lon get the same treatment.
            if(address == null || "null".equals(address)){
                address = "";
            }

            if(lat == null || "null".equals(lat)){
                lat = "";
            }

            if(lon == null || "null".equals(lon)){
                lon = "";
            }
            Intent intent = new Intent(getCurrentActivity(),EditorActivity.class);
            Bundle bundle = new Bundle();
            // Title, content, picture URL and sid are passed as received, without the "null"
            // cleanup the location fields get.
            bundle.putString("TITLE_PARAM",title);
            bundle.putString("CONTENT_PARAM",content);
            bundle.putString("pic_url",pic_url);
            bundle.putString("SID",sid);
            bundle.putString("TITLE_PLACEHOLDER_PARAM",getCurrentActivity().getString(R.string.example_post_title_placeholder));
            bundle.putString("CONTENT_PLACEHOLDER_PARAM","写点什么吧");
            bundle.putInt("EDITOR_PARAM",1);
            intent.putExtras(bundle);
            // Location, name and type go as separate extras beside the bundle, and name repeats
            // the title.
            intent.putExtra("address",address);
            intent.putExtra("name",title);
            intent.putExtra("lat",lat);
            intent.putExtra("lon",lon);
            intent.putExtra("type",2);
            getCurrentActivity().startActivity(intent);
        }else{
            WritableMap params = Arguments.createMap();
            params.putInt("code", -1);
            promise.resolve(params);
        }
    }

}
