/*
 * Opens WebViewActivity for a result with request code 1 and keeps the JavaScript promise until
 * the page returns. Registering as an activity event listener in the constructor routes
 * onActivityResult here. There the promise resolves with code 1 plus cid and id on RESULT_OK, or
 * code 0 otherwise. Without a current activity it resolves code -1 at once.
 */
package com.telrora;

import android.app.Activity;
import android.content.Intent;

import com.activity.WebViewActivity;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class TelroRaWebView  extends ReactContextBaseJavaModule implements ActivityEventListener {
    public static final String TAG = "TelroRaWebView";
    /**
     * Only one request can be pending. A second loadUrl before the first returns replaces this
     * promise, so the first is never resolved.
     */
    private Promise mPromise;

    public TelroRaWebView(ReactApplicationContext reactContext) {
        super(reactContext);
        // Without this registration onActivityResult would never be delivered to this module.
        reactContext.addActivityEventListener(this);

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        // Other request codes are ignored. Leaving the page without a pick resolves {code: 0}.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // result is "cid###id"
                    String result =  intent.getStringExtra("result");
                    // The result must contain "###" so that two parts exist. For example,
                    // "12###34" gives cid "12" and id "34".
                    String results[] = result.split("###");
                    WritableMap param = Arguments.createMap();
                    param.putString("cid", results[0]);
                    param.putString("id", results[1]);
                    param.putInt("code", 1);
                    mPromise.resolve(param);
                    break;
            }

        }else if (requestCode == 1) {
            // Any non-OK result for request 1, such as backing out, resolves {code: 0}.
            WritableMap param = Arguments.createMap();
            param.putInt("code", 0);
            mPromise.resolve(param);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     * The three-argument form also sends uid under the "UID" extra.
     */
    @ReactMethod
    public void loadUrl(String Url,String uid, Promise promise) {
        mPromise = promise;
        WritableMap param;
        Activity activity = getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("url", Url);
            intent.putExtra("UID", uid);
            // Request code 1 matches the only case handled in onActivityResult.
            activity.startActivityForResult(intent,1);
        }else {
            param = Arguments.createMap();
            param.putInt("code", -1);
            promise.resolve(param);
        }
    }

    public void loadUrl(String Url,Promise promise) {
        mPromise = promise;
        WritableMap param;
        Activity activity = getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("url", Url);
            activity.startActivityForResult(intent,1);
        }else {
            param = Arguments.createMap();
            param.putInt("code", -1);
            promise.resolve(param);
        }
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name.
        return "TelroRaWebView";
    }
}
