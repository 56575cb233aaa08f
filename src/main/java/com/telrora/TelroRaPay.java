/*
 * Starts PayActivity with an order id and name from JavaScript. No promise is taken, so the caller
 * gets no reply from here. The static reactContext is refreshed on every call, even when no
 * activity is available.
 */
package com.telrora;

import android.app.Activity;
import android.content.Intent;

import com.activity.PayActivity;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class TelroRaPay extends ReactContextBaseJavaModule {

    public static ReactContext reactContext;
    public TelroRaPay(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void payStart(String orderName, String orderId) {
        // This runs before the activity check, so the static context is set even when the call
        // returns early.
        reactContext = getReactApplicationContext();
        Activity currentActivity = getCurrentActivity();
        // With no foreground activity the payment screen is not opened and nothing is reported.
        if (currentActivity == null) {
            return;
        }

        Intent intent = new Intent(currentActivity, PayActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderName", orderName);
        currentActivity.startActivity(intent);

    }

    @Override
    public String getName() {
        return "TelroRaPay";
    }

}
