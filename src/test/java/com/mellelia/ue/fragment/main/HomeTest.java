package com.mellelia.ue.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.mellelia.ue.AppTestBase;
import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.activity.DetailActivity;
import com.mellelia.ue.activity.HelpActivity;
import com.mellelia.ue.activity.MainActivity;
import com.mellelia.ue.entity.HomeResult;
import com.mellelia.ue.fragment.activity.ActivityListFragment;
import com.mellelia.ue.fragment.map.MapListFragment;
import com.mellelia.ue.fragment.mastermenu.MasterMenuFragment;
import com.mellelia.ue.fragment.show.ShowListFragment;
import com.mellelia.ue.fragment.userinfo.FavoritesFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;

public class HomeTest extends AppTestBase {

	/** Launches the app and runs past the start screens to the home cards. */
	public static MainActivity home() throws Exception {
		MainActivity a = launch();
		runFor(2000);
		runFor(2000);
		assertTrue(current(a) instanceof HomeFragment);
		waitUntil("cards", () -> cards(a).getAdapter().getCount() > 0);
		return a;
	}

	public static ViewPager cards(Activity a) {
		return ((PullToRefreshViewPager) a.findViewById(R.id.main_pull_view)).getRefreshableView();
	}

	/** A finger's touch from (x, y) to (x + dx, y + dy) on the window. */
	public static void drag(View v, float x, float y, float dx, float dy) {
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

	public static void tap(View v) {
		drag(v, v.getWidth() / 2f, v.getHeight() / 2f, 0, 0);
		idle();
	}

	public static String api(String call) throws Exception {
		try (InputStream in = new URL("http://app.server.example/index.php?g=api20&m=" + call).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Registers a fresh phone number (password 123456) and returns {phone, token}. */
	public static String[] account() throws Exception {
		String phone = String.format("139%08d", new Random().nextInt(100000000));
		String code = api("register&a=getcode&type=1&phone=" + phone).replaceAll(".*\"m_code\":\"(\\d+)\".*", "$1");
		return new String[] { phone, api("register&a=adduser&pass=123456&phone=" + phone + "&m_code=" + code).replaceAll(".*\"uuid\":\"(\\w+)\".*", "$1") };
	}

	/** Fills in the login screen shown in the activity and logs in. */
	public static void logIn(MainActivity a, String phone) {
		((TextView) a.findViewById(R.id.login_account)).setText(phone);
		((TextView) a.findViewById(R.id.login_password)).setText("123456");
		a.findViewById(R.id.login_login).performClick();
	}

	static Object tapTo(MainActivity a, int id) {
		a.findViewById(id).performClick();
		idle();
		Object shown = current(a);
		a.onBackPressed();
		idle();
		return shown;
	}

	@Test
	public void cardsShowAndATapOpensTheirDetail() throws Exception {
		MainActivity a = home();
		Intent help = shadowOf(a).getNextStartedActivity();
		assertEquals(1, help.getIntExtra("position", 0));
		HelpActivity page = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		assertTrue(((TextView) page.findViewById(R.id.help_text)).getText().toString().startsWith("首页"));
		page.findViewById(R.id.help_layout).performClick();
		assertTrue(page.isFinishing());

		ViewPager pager = cards(a);
		assertEquals(4, pager.getAdapter().getCount());
		View card = pager.getChildAt(pager.getCurrentItem());
		HomeResult.Res res = (HomeResult.Res) card.getTag();
		assertEquals(res.title, ((TextView) card.findViewById(R.id.home_item_title)).getText().toString());
		tap(card);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(res.cid, detail.getIntExtra("cid", 0));
		assertEquals(res.id, detail.getStringExtra("id"));
	}

	@Test
	public void cardsPageOnToTheEndRefreshAndFilterVideos() throws Exception {
		MainActivity a = home();
		ViewPager pager = cards(a);
		View seek = a.findViewById(R.id.main_seekbar);
		int[] counts = { 8, 12, 16, 17, 17 };
		for (int n : counts) {
			// the time axis jumps to the last card, which asks for the next page
			int before = pager.getAdapter().getCount();
			drag(seek, seek.getWidth() - 1, seek.getHeight() / 2f, 0, 0);
			if (n > before) {
				waitUntil("page", () -> pager.getAdapter().getCount() == n);
			}
			Thread.sleep(500);
			idle();
			assertEquals(n, pager.getAdapter().getCount());
			assertEquals(before - 1, pager.getCurrentItem());
		}
		pager.setCurrentItem(0, false);
		PullToRefreshViewPager pull = (PullToRefreshViewPager) a.findViewById(R.id.main_pull_view);
		drag(pull, 10, pull.getHeight() / 2f, 280, 0);
		assertTrue(pull.isRefreshing());
		runFor(1000);
		waitUntil("refresh", () -> pager.getAdapter().getCount() == 4 && !pull.isRefreshing());

		a.findViewById(R.id.main_switch_btn).performClick();
		waitUntil("videos", () -> pager.getAdapter().getCount() == 2);
		idle();
		assertEquals(2, pager.getChildCount());
		for (int i = 0; i < 2; i++) {
			assertEquals(View.VISIBLE, pager.getChildAt(i).findViewById(R.id.home_item_video).getVisibility());
		}
		a.findViewById(R.id.main_switch_btn).performClick();
		waitUntil("all", () -> pager.getAdapter().getCount() == 4);
	}

	@Test
	public void newMarksShowOnceAndTilesOpenTheirLists() throws Exception {
		MainActivity a = home();
		int[] marks = { R.id.main_menu_map_news, R.id.main_menu_menu_video_news, R.id.main_activity_news, R.id.userinfo_notification_notice };
		waitUntil("marks", () -> a.findViewById(R.id.main_menu_map).getTag() != null);
		for (int mark : marks) {
			assertEquals(View.VISIBLE, a.findViewById(mark).getVisibility());
		}
		assertTrue(tapTo(a, R.id.main_activity) instanceof ActivityListFragment);
		assertEquals(View.GONE, a.findViewById(R.id.main_activity_news).getVisibility());
		assertTrue(tapTo(a, R.id.main_menu_map) instanceof MapListFragment);
		assertTrue(tapTo(a, R.id.main_menu_menu_video) instanceof MasterMenuFragment);
		assertTrue(tapTo(a, R.id.main_menu_show) instanceof ShowListFragment);

		// a later start: the same newest items show no mark, and home shows its other help page
		MainApplication.isStart = false;
		MainApplication.AllFragments.clear();
		MainActivity b = launch();
		runFor(2000);
		runFor(2000);
		assertTrue(current(b) instanceof HomeFragment);
		assertEquals(10, shadowOf(b).getNextStartedActivity().getIntExtra("position", 0));
		waitUntil("marks", () -> b.findViewById(R.id.main_menu_map).getTag() != null);
		for (int mark : marks) {
			assertEquals(View.GONE, b.findViewById(mark).getVisibility());
		}
	}

	@Test
	public void userPanelShowsTheSignedInUser() throws Exception {
		String[] user = account();
		api("user&a=addCol&cid=14&sid=201&uuid=" + user[1]);
		MainActivity a = home();
		a.findViewById(R.id.userinfo_base_info_layout).performClick();
		idle();
		assertTrue(current(a) instanceof LoginFragment);
		logIn(a, user[0]);
		waitUntil("panel", () -> current(a) instanceof HomeFragment
				&& ((TextView) a.findViewById(R.id.userinfo_collection_master_menu)).getText().toString().equals("1"));
		waitUntil("name", () -> ((TextView) a.findViewById(R.id.userinfo_nickname)).getText().toString().equals(user[0]));

		// a flick down on the cards uncovers the panel, the first time with its help page
		HomeFragment home = (HomeFragment) current(a);
		View card = cards(a).getChildAt(0);
		shadowOf(a).clearNextStartedActivities();
		drag(card, 100, 10, 0, 250);
		runFor(3000);
		assertTrue(!home.mExpanded);
		assertEquals(9, shadowOf(a).getNextStartedActivity().getIntExtra("position", 0));
		View items = a.findViewById(R.id.userinfo_collection_item_layout);
		tap(a.findViewById(R.id.userinfo_collection_layout));
		assertEquals(View.VISIBLE, items.getVisibility());
		// an empty favourites list does not open; a full one does
		assertEquals("0", ((TextView) a.findViewById(R.id.userinfo_collection_daily)).getText().toString());
		tap(a.findViewById(R.id.userinfo_collection_daily_item));
		idle();
		assertTrue(current(a) instanceof HomeFragment);
		tap(a.findViewById(R.id.userinfo_collection_master_menu_item));
		idle();
		assertTrue(current(a) instanceof FavoritesFragment);
		assertEquals(3, a.tempBundle.getInt("type"));
		a.onBackPressed();
		idle();
		a.onBackPressed();
		runFor(3000);
		assertTrue(home.mExpanded);
	}
}
