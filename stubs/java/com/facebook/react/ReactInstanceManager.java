// Stand-in for React Native's host: with no JS bundle to load, the context and the packages' modules are made at once.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.List;

public class ReactInstanceManager {
	private final ReactApplicationContext context;

	public ReactInstanceManager(Application application, List<ReactPackage> packages) {
		context = new ReactApplicationContext(application);
		for (ReactPackage p : packages) for (NativeModule m : p.createNativeModules(context)) context.registerNativeModule(m);
	}

	public ReactContext getCurrentReactContext() {
		return context;
	}
}
