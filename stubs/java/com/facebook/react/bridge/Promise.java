// Stand-in for React Native's bridge: the promise a JS caller awaits.
package com.facebook.react.bridge;

public interface Promise {
	void resolve(Object value);

	void reject(Throwable throwable);
}
