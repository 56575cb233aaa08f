// Stand-in for React Native's bridge: a ReadableArray a caller builds, e.g. JavaOnlyArray.of("a", "b").
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;

public class JavaOnlyArray extends ArrayList<Object> implements ReadableArray {
	public static JavaOnlyArray of(Object... values) {
		JavaOnlyArray array = new JavaOnlyArray();
		array.addAll(Arrays.asList(values));
		return array;
	}

	@Override
	public String getString(int index) {
		return (String) get(index);
	}
}
