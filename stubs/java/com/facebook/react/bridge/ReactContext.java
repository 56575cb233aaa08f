// Stand-in for React Native's bridge (no JS engine runs here): the context keeps the registered modules and lets a
// caller invoke their @ReactMethods by name as JS would, records each call made to a JS module in jsCalls
// ({method name, args...}, e.g. {"emit", eventName, data}), keeps the current activity and hands activity results on.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReactContext extends ContextWrapper {
	public final List<Object[]> jsCalls = new ArrayList<>();
	private final List<ActivityEventListener> listeners = new ArrayList<>();
	private final Map<String, NativeModule> modules = new HashMap<>();
	private final Map<String, Method> methods = new HashMap<>();
	private Activity currentActivity;

	public ReactContext(Context base) {
		super(base);
	}

	public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
		return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface}, (proxy, m, args) -> {
			Object[] call = new Object[args.length + 1];
			call[0] = m.getName();
			System.arraycopy(args, 0, call, 1, args.length);
			jsCalls.add(call);
			return null;
		}));
	}

	/** A host registers a module's methods by name, so two @ReactMethods with one name cannot both be reached. */
	public void registerNativeModule(NativeModule module) {
		modules.put(module.getName(), module);
		for (Method m : module.getClass().getMethods())
			if (m.isAnnotationPresent(ReactMethod.class) && methods.put(module.getName() + "." + m.getName(), m) != null)
				throw new IllegalArgumentException("Java Module " + module.getName() + " method name already registered: " + m.getName());
	}

	/** Calls NativeModules[module][method](args) as JS would; returns the promise it gets, or null if it takes none. */
	public PromiseImpl invoke(String module, String method, Object... args) throws Exception {
		Method m = methods.get(module + "." + method);
		if (m == null) throw new NoSuchMethodException(module + "." + method);
		Class<?>[] types = m.getParameterTypes();
		PromiseImpl promise = types.length > 0 && types[types.length - 1] == Promise.class ? new PromiseImpl() : null;
		int expected = types.length - (promise == null ? 0 : 1);
		if (args.length != expected) throw new IllegalArgumentException(module + "." + method + " got " + args.length + " arguments, expected " + expected);
		Object[] all = Arrays.copyOf(args, types.length);
		if (promise != null) all[types.length - 1] = promise;
		m.invoke(modules.get(module), all);
		return promise;
	}

	public void addActivityEventListener(ActivityEventListener listener) {
		listeners.add(listener);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		for (ActivityEventListener l : listeners) l.onActivityResult(activity, requestCode, resultCode, data);
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void onHostResume(Activity activity) {
		currentActivity = activity;
	}

	public void onHostDestroy(Activity activity) {
		if (currentActivity == activity) currentActivity = null;
	}
}
