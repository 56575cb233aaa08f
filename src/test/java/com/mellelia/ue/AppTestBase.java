package com.mellelia.ue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application.ActivityLifecycleCallbacks;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mellelia.ue.activity.MainActivity;
import com.mellelia.ue.fragment.main.HomeFragment;
import com.mellelia.ue.fragment.main.LoginFragment;
import com.mellelia.ue.fragment.userinfo.SettingFragment;
import com.mellelia.ue.task.BaseThreadPool;
import com.mellelia.ue.util.AppInforUtil;
import com.mellelia.ue.util.LocationUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import backend.BackendServer;

/**
 * Runs the app under Robolectric against the backend stand-in, from a fresh start each test, and takes the steps a
 * user takes that several tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** What CheckResultCode shows for the backend's refusal (code -1). */
	protected static final String REFUSED = "操作失败，请稍后重试（-1）";

	/** What CheckResultCode shows for a failed request (code 999). */
	protected static final String NETWORK = "网络不给力，请检查网络连接";

	private final List<Activity> opened = new ArrayList<>();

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
		ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle state) {
				opened.add(activity);
			}
			public void onActivityStarted(Activity activity) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
			public void onActivityDestroyed(Activity activity) {}
		});
	}

	/**
	 * Takes down this test's windows, as the end of a process would, so that a reply still on its way cannot redraw
	 * them during the next test.
	 */
	@After
	public void closeWindows() throws Exception {
		System.clearProperty("backend.down");
		waitForTasks();
		for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
		for (Activity a : opened) {
			View decor = a.getWindow().peekDecorView();
			if (decor != null && decor.isAttachedToWindow()) a.getWindowManager().removeViewImmediate(decor);
		}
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

	/** Waits until the app's worker threads are done and the replies they posted, and the requests those make, too. */
	protected static void waitForTasks() throws Exception {
		ThreadPoolExecutor pool = ReflectionHelpers.getField(BaseThreadPool.getInstance(), "executor");
		waitUntil("the app's requests", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** The backend answers every request with an error (503) while down, as a failing server does. */
	protected static void backendDown(boolean down) {
		if (down) System.setProperty("backend.down", "true"); else System.clearProperty("backend.down");
	}

	/** The device reports no network, as with no signal. */
	protected static void offline() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Waits until the app's worker threads have posted their replies, and hands none on yet. */
	protected static void repliesWaiting() throws Exception {
		ThreadPoolExecutor pool = ReflectionHelpers.getField(BaseThreadPool.getInstance(), "executor");
		while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
			Thread.sleep(20);
		}
	}

	protected static Object current(MainActivity activity) {
		return activity.cur_fragment.getFragment();
	}

	/** Opens the activity that from started last, as Android would. */
	protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Hands the result child finished with back to from, which started it for a result. */
	protected static void reply(Activity from, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Launches the app and runs past the start screens to the home cards. */
	protected static MainActivity home() throws Exception {
		MainActivity a = launch();
		runFor(4000);
		assertTrue(current(a) instanceof HomeFragment);
		waitUntil("cards", () -> cards(a).getAdapter().getCount() > 0);
		return a;
	}

	protected static ViewPager cards(Activity a) {
		return ((PullToRefreshViewPager) a.findViewById(R.id.main_pull_view)).getRefreshableView();
	}

	/** Home, then the user panel, which sends a guest to the login screen. */
	protected static MainActivity loginScreen() throws Exception {
		MainActivity a = home();
		openLogin(a);
		return a;
	}

	protected static void openLogin(MainActivity a) {
		tap(a, R.id.userinfo_base_info_layout);
		assertTrue(current(a) instanceof LoginFragment);
	}

	/** Fills in the login screen shown and logs in. */
	protected static void login(MainActivity a, String phone, String pass) {
		type(a, R.id.login_account, phone);
		type(a, R.id.login_password, pass);
		tap(a, R.id.login_login);
	}

	/** Home, logged in from the user panel's login screen (password 123456). */
	protected static MainActivity loggedIn(String phone) throws Exception {
		MainActivity a = loginScreen();
		login(a, phone, "123456");
		waitUntil("logged in", () -> current(a) instanceof HomeFragment && !AppInforUtil.getUID(a).isEmpty());
		return a;
	}

	protected static void homeShows(MainActivity a, String name) throws Exception {
		TextView nickname = a.findViewById(R.id.userinfo_nickname);
		waitUntil("home showing " + name, () -> current(a) instanceof HomeFragment && name.equals(nickname.getText().toString()));
	}

	/** Settings, logout, and the dialog's confirm button. */
	protected static void logout(MainActivity a) throws Exception {
		tap(a, R.id.userinfo_setting);
		assertTrue(current(a) instanceof SettingFragment);
		tap(a, R.id.setting_logout);
		dialogButton(AlertDialog.BUTTON_NEGATIVE);
		homeShows(a, a.getString(R.string.userinfo_login));
		assertEquals("", AppInforUtil.getUID(a));
	}

	protected static String freshPhone() {
		return String.format("139%08d", new Random().nextInt(100000000));
	}

	protected static String api(String call) throws Exception {
		try (InputStream in = new URL("http://app.server.example/index.php?g=api20&m=" + call).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Registers a fresh phone number (password 123456) and returns {phone, token}. */
	protected static String[] account() throws Exception {
		String phone = freshPhone();
		String code = api("register&a=getcode&type=1&phone=" + phone).replaceAll(".*\"m_code\":\"(\\d+)\".*", "$1");
		return new String[] { phone, api("register&a=adduser&pass=123456&phone=" + phone + "&m_code=" + code).replaceAll(".*\"uuid\":\"(\\w+)\".*", "$1") };
	}

	/** The view with this id on the screen shown, or null. */
	protected static View v(MainActivity a, int id) {
		return ((Fragment) current(a)).getView().findViewById(id);
	}

	/** The text of that view, or null. */
	protected static String text(MainActivity a, int id) {
		View t = v(a, id);
		return t == null ? null : ((TextView) t).getText().toString();
	}

	protected static void type(MainActivity a, int id, String text) {
		((TextView) v(a, id)).setText(text);
	}

	/** A tap on the view with this id on the screen shown, and what it does. */
	protected static void tap(MainActivity a, int id) {
		tap(((Fragment) current(a)).getView(), id);
	}

	protected static void tap(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	/** The back key, and the screen change it makes. */
	protected static void back(MainActivity a) {
		a.onBackPressed();
		idle();
	}

	/** A button of the dialog shown, and what it does. */
	protected static void dialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	protected static void toast(MainActivity a, int text) {
		assertEquals(a.getString(text), ShadowToast.getTextOfLatestToast());
	}

	protected static void expectToast(String text) throws Exception {
		waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static ListView list(MainActivity a, int id) {
		return ((PullToRefreshListView) v(a, id)).getRefreshableView();
	}

	/** The rows a pull-to-refresh list holds, its header and footer aside. */
	protected static int rows(PullToRefreshListView list) {
		return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
	}

	/** The row at this list position, scrolled into view. */
	protected static View row(ListView list, int position) {
		list.setSelection(position);
		idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	protected static String rowText(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/** A finger's touch from (x, y) to (x + dx, y + dy) on the window. */
	protected static void drag(View v, float x, float y, float dx, float dy) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		x += at[0];
		y += at[1];
		long t = SystemClock.uptimeMillis();
		View root = v.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/** A finger's tap on the middle of the view. */
	protected static void touch(View v) {
		drag(v, v.getWidth() / 2f, v.getHeight() / 2f, 0, 0);
		idle();
	}

	/** Scrolls the list to its end, drags it on up as a finger does and lets go. */
	protected static void pullUp(PullToRefreshListView p) {
		ListView l = p.getRefreshableView();
		for (int i = 0; i < l.getCount(); i++) {
			l.scrollListBy(l.getHeight());
		}
		runFor(100);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i < 11 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			p.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, 300 - i * 40, 0));
		}
		assertTrue(p.isRefreshing());
	}

	/** A pull-up while the backend is down, then one with it up, which brings page 2 to make this many rows. */
	protected static void failedPageComesAgain(PullToRefreshListView pull, int rows) throws Exception {
		backendDown(true);
		pullUp(pull);
		waitUntil("failed", () -> !pull.isRefreshing());
		backendDown(false);
		runFor(1000);
		pullUp(pull);
		waitUntil("page 2", () -> rows(pull) == rows);
	}

	/** A pull-down from the top: the list knows at once that its rows are gone. */
	protected static void refreshEmptiesTheListAtOnce(PullToRefreshListView pull) {
		ListView l = pull.getRefreshableView();
		l.setSelection(0);
		runFor(1000);
		drag(pull, 100, 50, 0, 400);
		for (int i = 0; i < 100 && rows(pull) > 0; i++) {
			runFor(16);
		}
		assertEquals(l.getAdapter().getCount(), l.getCount());
	}

	/** Plays the gallery's or camera's part: a real picture where the request asks for it. */
	protected static void picture(Intent request, int size) throws Exception {
		Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
	}
}
