// Stand-in for React Native's host: there is no JS bundle to load, so the context and the packages' modules are made at
// once; activity lifecycle and results are handed on to the context.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.List;

public class ReactInstanceManager {
	private final Application application;
	private final List<ReactPackage> packages;
	private ReactApplicationContext context;

	public ReactInstanceManager(Application application, List<ReactPackage> packages) {
		this.application = application;
		this.packages = packages;
	}

	public ReactContext getCurrentReactContext() {
		return context;
	}

	public void createReactContextInBackground() {
		if (context != null) return;
		ReactApplicationContext c = new ReactApplicationContext(application);
		for (ReactPackage p : packages) for (NativeModule m : p.createNativeModules(c)) c.registerNativeModule(m);
		context = c;
	}

	public void onHostResume(Activity activity) {
		if (context != null) context.onHostResume(activity);
	}

	public void onHostDestroy(Activity activity) {
		if (context != null && context.getCurrentActivity() == activity) context.onHostDestroy();
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (context != null) context.onActivityResult(activity, requestCode, resultCode, data);
	}
}
