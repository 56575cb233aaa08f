// Stand-in for React Native's host: holds the application's one ReactInstanceManager, made from getPackages().
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
	private final Application application;
	private ReactInstanceManager manager;

	protected ReactNativeHost(Application application) {
		this.application = application;
	}

	public ReactInstanceManager getReactInstanceManager() {
		if (manager == null) manager = new ReactInstanceManager(application, getPackages());
		return manager;
	}

	protected abstract List<ReactPackage> getPackages();
}
