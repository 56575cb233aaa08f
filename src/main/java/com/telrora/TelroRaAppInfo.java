/*
 * React Native module, exposed to JavaScript as TelroRaAppInfo, whose one method reads the app's
 * version name through the current activity's package manager and answers through a promise. Every
 * branch except a lookup exception resolves with a map, so callers tell success from failure by
 * whether it carries a version key or a code key.
 */
package com.telrora;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class TelroRaAppInfo extends ReactContextBaseJavaModule {

	public static final String TAG="TelroRaAppInfo";
	ReactApplicationContext reactContext;

	public TelroRaAppInfo(ReactApplicationContext reactContext){
		super(reactContext);
		this.reactContext=reactContext;
	}

	@Override
	public String getName() {
		return "TelroRaAppInfo";
	}

	@ReactMethod
	public void getAppVersion (Promise promise){
		Log.i(TAG,"getAppVersion");
		// getCurrentActivity returns null when no activity is attached; that case is answered
		// below rather than thrown.
		Activity activity=getCurrentActivity();
		if(activity!=null){
            String versionName="";
            try{
				PackageManager packageManager = activity.getPackageManager();
				// Flag 0 asks for no extra package details, since versionName is filled in without
				// them.
				PackageInfo packInfo = packageManager.getPackageInfo(activity.getPackageName(),0);
				versionName = packInfo.versionName;
				WritableMap params = Arguments.createMap();
				params.putString("version",versionName);
				// Resolves with {version: versionName}. Any lookup failure rejects with the caught
				// exception instead, and no current activity resolves {code: -1}.
				promise.resolve(params);
			}catch (Exception e){
				promise.reject(e);
			}
		}else{
			WritableMap params = Arguments.createMap();
			params.putInt("code", -1);
			promise.resolve(params);
		}
	}



}
