// Stand-in for React Native's bridge: a promise that keeps how it was settled (the first call wins) for its caller.
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {
	public boolean settled;
	public Object value;
	public Throwable error;

	@Override
	public void resolve(Object value) {
		if (!settled) this.value = value;
		settled = true;
	}

	@Override
	public void reject(Throwable throwable) {
		if (!settled) error = throwable;
		settled = true;
	}

	@Override
	public String toString() {
		return !settled ? "pending" : error != null ? "rejected " + error : "resolved " + value;
	}
}
