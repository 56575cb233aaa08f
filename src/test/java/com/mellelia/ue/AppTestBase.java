package com.mellelia.ue;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.mellelia.ue.activity.MainActivity;
import com.mellelia.ue.task.BaseThreadPool;
import com.mellelia.ue.util.LocationUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import backend.BackendServer;

/**
 * Runs the app under Robolectric against the backend stand-in, from a fresh start each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@BeforeClass
	public static void startBackend() throws Exception {
		BackendServer.start();
	}

	@Before
	public void freshStart() throws Exception {
		// The statics outlive one test in Robolectric's sandbox, as they would not outlive a process.
		MainApplication.isStart = false;
		MainApplication.AllFragments.clear();
		MainApplication.needRefrshMain = false;
		MainApplication.befor_login_fragment = null;
		LocationUtil.latitude = 0;
		LocationUtil.longitude = 0;
		// FileProvider keeps the roots it read once per process; Robolectric gives each test new directories.
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
	}

	/** Launches the launcher activity as the launcher would. */
	protected static MainActivity launch() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return controller.get();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper's clock run on, as time passes on a device. */
	protected static void runFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds, while the app's worker threads talk to the backend. */
	protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits until the app's worker threads are done and the replies they posted are handled. */
	protected static void waitForTasks() throws Exception {
		Field field = BaseThreadPool.class.getDeclaredField("executor");
		field.setAccessible(true);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(BaseThreadPool.getInstance());
		waitUntil("the app's requests", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		idle();
	}

	protected static Object current(MainActivity activity) {
		return activity.cur_fragment.getFragment();
	}
}
