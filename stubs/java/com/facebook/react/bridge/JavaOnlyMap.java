// Stand-in for React Native's bridge: the WritableMap of Arguments.createMap(), readable as a java.util.Map.
package com.facebook.react.bridge;

import java.util.HashMap;

public class JavaOnlyMap extends HashMap<String, Object> implements WritableMap {
	@Override
	public void putString(String key, String value) {
		put(key, value);
	}

	@Override
	public void putInt(String key, int value) {
		put(key, value);
	}

	@Override
	public void putBoolean(String key, boolean value) {
		put(key, value);
	}
}
