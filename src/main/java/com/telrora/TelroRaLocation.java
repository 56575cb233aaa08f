/*
 * Reports to JavaScript the city stored under "curCity" in the app's private "config" preferences.
 * Each call to getLocationCity reads the preference again, so a city saved after the module was
 * created is still returned.
 */
package com.telrora;

import android.content.Context;
import android.content.SharedPreferences;

import com.amap.api.location.AMapLocationClient;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class TelroRaLocation extends ReactContextBaseJavaModule {

    private SharedPreferences sp;
    private String curCity;
    private AMapLocationClient locationClient;
    public TelroRaLocation(ReactApplicationContext reactContext) {
        super(reactContext);
        // The preferences handle is opened once here and kept for every later getLocationCity
        // call.
        sp = reactContext.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    @ReactMethod
    public void getLocationCity(Promise promise) {
        // The value is read from storage on every call and also kept in curCity.
        curCity = sp.getString("curCity", null);
        if(curCity != null){
            WritableMap param = Arguments.createMap();
            param.putString("cityName", curCity);
            promise.resolve(param);
        }else{
            // No city saved yet resolves {code: -1}.
            WritableMap param = Arguments.createMap();
            param.putInt("code", -1);
            promise.resolve(param);
        }
    }
    @Override
    public String getName() {
        // JavaScript reaches this module under this name through NativeModules.
        return "TelroRaLocation";
    }
}
