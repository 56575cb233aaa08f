/*
 * Opens the MarketActivity editor from JavaScript, either blank through pushToMarket or filled
 * with an existing market through pushToMarketDetail. Both methods resolve {code: -1} when uid is
 * null or empty, before Constant.UID is touched. Next they fill Constant.UID if it is still blank
 * and store the application context in the static reactContext. Then they start the activity with
 * EDITOR_PARAM 1 and type 1.
 */
package com.telrora;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.activity.MarketActivity;
import com.mellelia.ue.R;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.utils.Constant;

public class TelroRaMarket extends ReactContextBaseJavaModule {

    /**
     * This static is assigned only just before an editor is launched, so it stays null until the
     * first launch with a current activity. Other classes can reach the bridge context through it
     * without a module instance.
     */
    public static ReactContext reactContext;
    public static final String TAG = "TelroRaMarket";

    public TelroRaMarket(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void pushToMarket(String uid, Promise promise) {
        WritableMap param;
        // A null or empty uid is rejected before any global state changes.
        if (uid == null || "".equals(uid)){
            param = Arguments.createMap();
            param.putInt("code", -1);
            promise.resolve(param);
            return;
        }
        // Constant.UID is set only while it is null or empty. If the first call passes "a" and a
        // later call passes "b", it stays "a".
        if (Constant.UID == null || "".equals(Constant.UID)) {
            Constant.UID = uid;
        }
        Activity activity = getCurrentActivity();

        if (activity != null) {
            reactContext = getReactApplicationContext();
            Intent intent = new Intent(getCurrentActivity(),MarketActivity.class);
            Bundle bundle = new Bundle();
            // Empty title and content, with only placeholders shown, make this the blank
            // new-market form.
            bundle.putString("TITLE_PARAM", "");
            bundle.putString("CONTENT_PARAM","");
            bundle.putString("TITLE_PLACEHOLDER_PARAM", getCurrentActivity().getString(R.string.example_post_title_placeholder));
            bundle.putString("CONTENT_PLACEHOLDER_PARAM","介绍一下市集(图片+文字)");
            bundle.putInt("EDITOR_PARAM", 1);
            intent.putExtras(bundle);
            intent.putExtra("type",1);
            activity.startActivity(intent);
            // Code 1 only means the editor was opened; what is saved there goes to JS as an event.
            param = Arguments.createMap();
            param.putInt("code", 1);
            promise.resolve(param);
        }else {
            param = Arguments.createMap();
            param.putInt("code", -1);
            promise.resolve(param);
        }
    }
    @ReactMethod
    public void pushToMarketDetail(String uid,String sid, String marketname,
                                   String marketcontent, String marketpicurl,
                                   String markettype, String opentime, String address,
                                   String lat, String lon,Promise promise) {
        WritableMap param;
        // The same uid guard as pushToMarket applies, with a log line on rejection.
        if (uid == null || "".equals(uid)){
            param = Arguments.createMap();
            param.putInt("code", -1);
            promise.resolve(param);
            Log.i(TAG, "返回");
            return;
        }
        if (Constant.UID == null || "".equals(Constant.UID)) {
            Constant.UID = uid;
        }
        Activity activity = getCurrentActivity();

        if (activity != null) {
            reactContext = getReactApplicationContext();
            Log.i(TAG, "uid:"+uid);
            Log.i(TAG, "sid:"+sid);
            Log.i(TAG, "name:"+marketname);
            Log.i(TAG, "intro:"+marketcontent);
            Log.i(TAG, "mainpic:"+marketpicurl);
            Log.i(TAG, "markettype:"+markettype);
            Log.i(TAG, "opentime:"+opentime);
            Log.i(TAG, "address:"+address);
            Log.i(TAG, "lat:"+lat);
            Log.i(TAG, "lon:"+lon);

            // Five optional fields are normalised so that null or the literal "null" becomes "".
            // For example, lat "null" is sent as "". The sid, marketname, marketcontent and
            // marketpicurl values are passed on as received.
            if (markettype == null || "null".equals(markettype)) {
                markettype = "";
            };
            if (opentime == null || "null".equals(opentime)) {
                opentime = "";
            };
            if (address == null || "null".equals(address)) {
                address = "";
            };
            if (lat == null || "null".equals(lat)) {
                lat = "";
            };
            if (lon == null || "null".equals(lon)) {
                lon = "";
            };

            Intent intent = new Intent(getCurrentActivity(),MarketActivity.class);
            Bundle bundle = new Bundle();
            // The bundle carries the stored text, the picture URL and the sid. The other fields go
            // as plain intent extras, and marketname is sent twice, as TITLE_PARAM and as "name".
            bundle.putString("TITLE_PARAM", marketname);
            bundle.putString("CONTENT_PARAM",marketcontent);
            bundle.putString("pic_url",marketpicurl);
            bundle.putString("SID",sid);
            bundle.putString("TITLE_PLACEHOLDER_PARAM", getCurrentActivity().getString(R.string.example_post_title_placeholder));
            bundle.putString("CONTENT_PLACEHOLDER_PARAM","介绍一下市集(图片+文字)");
            bundle.putInt("EDITOR_PARAM", 1);
            intent.putExtras(bundle);
            intent.putExtra("type",1);
            intent.putExtra("markettype",markettype);
            intent.putExtra("opentime",opentime);
            intent.putExtra("address",address);
            intent.putExtra("name",marketname);
            intent.putExtra("lat",lat);
            intent.putExtra("lon",lon);
            activity.startActivity(intent);
        }
        // {code: 1} once the editor is open, {code: -1} with no current activity.
        param = Arguments.createMap();
        param.putInt("code", activity != null ? 1 : -1);
        promise.resolve(param);
    }
    @Override
    public String getName() {
        // JavaScript calls these methods under this module name.
        return "TelroRaMarket";
    }
}
