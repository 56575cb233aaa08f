package com.mellelia.ue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.view.SplashView;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Dispatcher;

/**
 * Runs the React Native host, com.mellelia.ue.MainActivity, as its launcher would, against the backend stand-in.
 */
public abstract class ReactHostTestBase extends AppTestBase {

	private final List<ActivityController<MainActivity>> hosts = new ArrayList<>();

	/** Lets the hosts' requests settle, so no reply reaches a destroyed host, then destroys them with their windows. */
	@After
	public void closeHosts() throws Exception {
		settle();
		for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
		for (ActivityController<MainActivity> c : hosts) if (!c.get().isDestroyed()) c.pause().stop().destroy();
	}

	protected MainActivity host() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		hosts.add(c);
		return c.get();
	}

	/** Reports the city as a location fix does, then starts the host afresh, so its splash ad is that city's. */
	protected MainActivity hostIn(String city) throws Exception {
		host();
		fix(city);
		closeHosts();
		return host();
	}

	protected static void fix(String city) throws Exception {
		AMapLocation location = new AMapLocation();
		location.setCity(city);
		AMapLocationClient.deliver(location);
		settle();
	}

	/** Lets the app's requests to the backend finish and their callbacks run, and the requests those make, too. */
	protected static void settle() throws Exception {
		Dispatcher d = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
		waitUntil("the requests", () -> d.runningCallsCount() + d.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** The splash ad the host shows, once it shows. */
	protected static SplashView splash(MainActivity host) throws Exception {
		waitUntil("the splash", () -> shownSplash() != null && shownSplash().getContext() == host);
		return shownSplash();
	}

	private static SplashView shownSplash() {
		Dialog d = ShadowDialog.getLatestDialog();
		View v = d == null ? null : ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
		return v instanceof SplashView ? (SplashView) v : null;
	}

	protected static ReactContext react() {
		return ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
	}

	protected static PromiseImpl call(String module, String method, Object... args) throws Exception {
		return react().invoke(module, method, args);
	}

	/** The data of the event just emitted to JS, which must be the named one. */
	protected static Map<?, ?> event(String name) {
		List<Object[]> calls = react().jsCalls;
		Object[] call = calls.get(calls.size() - 1);
		assertEquals("emit", call[0]);
		assertEquals(name, call[1]);
		return (Map<?, ?>) call[2];
	}

	protected static File external(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}
}
