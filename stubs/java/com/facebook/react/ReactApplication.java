// Stand-in for React Native's host (no JS engine or bundle runs here): the Application that owns the host.
package com.facebook.react;

public interface ReactApplication {
	ReactNativeHost getReactNativeHost();
}
