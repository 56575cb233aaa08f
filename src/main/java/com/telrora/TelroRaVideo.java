/*
 * Opens VideoFullScreenPlayActivity for a URL from JavaScript and resolves {code: 1} once it is
 * started, or {code: -1} when there is no current activity. A static reactContext is kept so other
 * classes can reach the bridge context.
 */
package com.telrora;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.mellelia.ue.activity.VideoFullScreenPlayActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class TelroRaVideo extends ReactContextBaseJavaModule {

    public static final String TAG = "TelroRaVideo";
    /**
     * This static is assigned in the constructor and again on each playVideo call, so the most
     * recent value wins.
     */
    public static ReactApplicationContext reactContext;

    public TelroRaVideo(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // Logs once per construction, which shows how many instances get created.
        Log.i(TAG, "TelroRaVideo构造次数");
    }

    @ReactMethod
    public void playVideo(String url, Promise promise) {
        reactContext = getReactApplicationContext();
        Log.i(TAG, "playVideo：" + url);
        Activity activity = getCurrentActivity();
        WritableMap param;
        // The URL is forwarded as given, with no checks. Success only means the activity was
        // started.
        if (activity != null) {
            Intent intent = new Intent(activity, VideoFullScreenPlayActivity.class);
            intent.putExtra("url", url);
            activity.startActivity(intent);

            param = Arguments.createMap();
            param.putInt("code", 1);
            promise.resolve(param);
        }else {
            param = Arguments.createMap();
            param.putInt("code", -1);
            promise.resolve(param);
        }

    }

    @Override
    public String getName() {
        return "TelroRaVideo";
    }
}
