// Stand-in for React Native's bridge: a native module, registered with its host under getName().
package com.facebook.react.bridge;

public interface NativeModule {
	String getName();
}
