// Stand-in for React Native's bridge: a map handed to JS.
package com.facebook.react.bridge;

public interface WritableMap {
	void putString(String key, String value);

	void putInt(String key, int value);

	void putBoolean(String key, boolean value);
}
