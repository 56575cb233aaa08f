// Stand-in for React Native's device event module: JS listens to what is emitted (ReactContext.jsCalls records it).
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {
	public interface RCTDeviceEventEmitter extends JavaScriptModule {
		void emit(String eventName, Object data);
	}
}
