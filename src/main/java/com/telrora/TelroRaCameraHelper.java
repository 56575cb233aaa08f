/*
 * Opens CameraActivity from JavaScript and parks the caller's promise in the static field promise
 * instead of settling it, while the static telroRaCameraHelper holds the latest constructed
 * instance. Only one request may be pending: while promise is non-null, later calls resolve at
 * once with {code: -1}. This file never clears or settles the stored promise itself.
 */
package com.telrora;

import android.content.Intent;
import android.util.Log;

import com.activity.CameraActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class TelroRaCameraHelper extends ReactContextBaseJavaModule {

    public static TelroRaCameraHelper telroRaCameraHelper=null;
    public static Promise promise=null;
    public  static final  String TAG="TAG";


    public ReactApplicationContext reactContext = null;

    public TelroRaCameraHelper(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        telroRaCameraHelper=this;
    }

    @Override
    public String getName() {
        return "TelroRaCameraHelper";
    }


    @ReactMethod
    public void openCamera(Promise promise){

        // this.promise reads the static field, while the parameter of the same name is the new
        // caller's promise; that new one is resolved here and the old one stays pending.
        if(this.promise != null){
            WritableMap params = Arguments.createMap();
            params.putInt("code", -1);
            promise.resolve(params);
            return;
        }
        if (getCurrentActivity() != null) {
            // Stored before the activity starts, so it is in place by the time CameraActivity
            // runs.
            this.promise=promise;
            Intent intent = new Intent(getCurrentActivity(), CameraActivity.class);
            Log.i(TAG,getCurrentActivity().getLocalClassName());
            getCurrentActivity().startActivity(intent);
        }else {
            // Without an activity nothing opens and the promise resolves at once with {code: -1}.
            WritableMap params = Arguments.createMap();
            params.putInt("code", -1);
            promise.resolve(params);
        }
    }
}
