/*
 * Opens MapActivity from JavaScript in one of two ways. locationAddress shows a given place and
 * returns nothing. getLocation puts the pending promise in a static field and starts the activity
 * in pick mode: code 3 when both coordinates are usable, code 2 when they are not. This class
 * resolves that stored promise only in the no-activity case, and then only through the parameter.
 */
package com.telrora;

import android.content.Intent;

import com.activity.MapActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class TelroRaMap extends ReactContextBaseJavaModule {

    public static final String TAG = "TelroRaMap";
    ReactApplicationContext reactContext;
    /**
     * This static holds the promise from the latest getLocation call, and each call replaces the
     * one before. This class never resolves it.
     */
    public static Promise promise;
    public TelroRaMap(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }
    @ReactMethod
    public void locationAddress(String Longitude,String Latitude, String address,String title) {
        // With no foreground activity the call does nothing, and JavaScript gets no reply.
        if (getCurrentActivity() == null) {
            return;
        }

        Intent intent = new Intent(getCurrentActivity(),MapActivity.class);
        intent.putExtra("code", 1);
        intent.putExtra("Longitude", Longitude);
        intent.putExtra("Latitude", Latitude);
        // The address argument is sent as "title" and the title argument as "subtitle".
        intent.putExtra("title", address);
        intent.putExtra("flag", 2);
        intent.putExtra("subtitle", title);

        getCurrentActivity().startActivity(intent);
    }

    @ReactMethod
    public void getLocation(String longitude, String latitude, Promise promise) {
        // With no activity the promise resolves {code: -1} at once, and the static promise is left
        // as it was.
        if (getCurrentActivity() == null) {
            WritableMap param = Arguments.createMap();
            param.putInt("code", -1);
            promise.resolve(param);
            return;
        }
        this.promise = promise;
        Intent intent = new Intent(getCurrentActivity(),MapActivity.class);
        intent.putExtra("Longitude", longitude);
        intent.putExtra("Latitude", latitude);
        // Both coordinates must be non-null, non-empty and not the literal string "null" to get
        // code 3. For example, longitude "null" gives code 2, and both extras are overwritten with
        // "".
        if (longitude != null &&
                !"".equals(longitude) &&
                !"null".equals(longitude) &&
                latitude != null &&
                !"".equals(latitude) &&
                !"null".equals(latitude)) {
            intent.putExtra("code", 3);
        }else {
            intent.putExtra("Longitude", "");
            intent.putExtra("Latitude", "");
            intent.putExtra("code", 2);
        }

        // Flag 2 is set in both modes, the same value locationAddress uses.
        intent.putExtra("flag", 2);
        getCurrentActivity().startActivity(intent);
    }

    @Override
    public String getName() {
        return "TelroRaMap";
    }
}
