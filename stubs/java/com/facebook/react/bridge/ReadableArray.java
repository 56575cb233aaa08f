// Stand-in for React Native's bridge: an array JS hands a module.
package com.facebook.react.bridge;

public interface ReadableArray {
	int size();

	String getString(int index);
}
