/*
 * Tests the home screen: its card pager, the seek bar that jumps through cards and loads more,
 * pull-to-refresh, the video filter, the new-item marks on the tiles and the sign-in panel above
 * the cards. Several checks depend on order. A failed page must be asked for again, a reply from
 * before a filter switch must be dropped, and marks shown on one start must be gone on the next.
 * tapTo() opens a tile and returns to home, reporting which fragment the tile showed.
 */
package com.mellelia.ue.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.mellelia.ue.AppTestBase;
import com.mellelia.ue.R;
import com.mellelia.ue.activity.DetailActivity;
import com.mellelia.ue.activity.HelpActivity;
import com.mellelia.ue.activity.MainActivity;
import com.mellelia.ue.adapter.HomeViewPagerAdapter;
import com.mellelia.ue.entity.HomeResult;
import com.mellelia.ue.fragment.activity.ActivityListFragment;
import com.mellelia.ue.fragment.map.MapListFragment;
import com.mellelia.ue.fragment.mastermenu.MasterMenuFragment;
import com.mellelia.ue.fragment.show.ShowListFragment;
import com.mellelia.ue.fragment.userinfo.FavoritesFragment;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class HomeTest extends AppTestBase {

	/**
	 * Reads the shown fragment before going back, since back() replaces it.
	 */
	static Object tapTo(MainActivity a, int id) {
		tap(a, id);
		Object shown = current(a);
		back(a);
		return shown;
	}

	@Test
	public void cardsShowAndATapOpensTheirDetail() throws Exception {
		MainActivity a = home();
		// The first home start opens help page 1. Tapping the page closes it.
		HelpActivity page = follow(a, HelpActivity.class);
		assertEquals(1, page.getIntent().getIntExtra("position", 0));
		assertTrue(((TextView) page.findViewById(R.id.help_text)).getText().toString().startsWith("首页"));
		page.findViewById(R.id.help_layout).performClick();
		assertTrue(page.isFinishing());

		ViewPager pager = cards(a);
		// The first page holds four cards.
		assertEquals(4, pager.getAdapter().getCount());
		View card = pager.getChildAt(pager.getCurrentItem());
		HomeResult.Res res = (HomeResult.Res) card.getTag();
		assertEquals(res.title, ((TextView) card.findViewById(R.id.home_item_title)).getText().toString());
		touch(card);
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
		// Each drag to the seek bar's end jumps to the last card, which asks for the next page.
		// From 4 the count goes 8, 12, 16, then 17 for a last page of one card, then stays 17.
		// Each time the current item is the last card before loading, for example 3 when there
		// were 4.
		int[] counts = { 8, 12, 16, 17, 17 };
		for (int n : counts) {
			// the time axis jumps to the last card, which asks for the next page
			int before = pager.getAdapter().getCount();
			drag(seek, seek.getWidth() - 1, seek.getHeight() / 2f, 0, 0);
			waitForTasks();
			assertEquals(n, pager.getAdapter().getCount());
			assertEquals(before - 1, pager.getCurrentItem());
		}
		pager.setCurrentItem(0, false);
		PullToRefreshViewPager pull = (PullToRefreshViewPager) a.findViewById(R.id.main_pull_view);
		// A drag to the right from the left edge of the first card pulls the pager to refresh,
		// which brings it back to four cards.
		drag(pull, 10, pull.getHeight() / 2f, 280, 0);
		assertTrue(pull.isRefreshing());
		runFor(1000);
		waitUntil("refresh", () -> pager.getAdapter().getCount() == 4 && !pull.isRefreshing());

		// The switch keeps only the two video cards, each showing its video mark. Pressing it
		// again restores all four cards.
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
	public void failedAndLateRepliesLeaveTheCardsWorking() throws Exception {
		MainActivity a = home();
		ViewPager pager = cards(a);
		HomeViewPagerAdapter adapter = (HomeViewPagerAdapter) pager.getAdapter();
		View seek = a.findViewById(R.id.main_seekbar);
		// the time axis back to a card already seen reloads its picture once
		pager.setCurrentItem(1, false);
		drag(seek, 0, seek.getHeight() / 2f, 0, 0);
		assertEquals(0, pager.getCurrentItem());
		assertFalse(adapter.isSkip_Position);

		// a next page that fails is asked for again
		backendDown(true);
		drag(seek, seek.getWidth() - 1, seek.getHeight() / 2f, 0, 0);
		waitForTasks();
		backendDown(false);
		pager.setCurrentItem(2, false);
		drag(seek, seek.getWidth() - 1, seek.getHeight() / 2f, 0, 0);
		waitForTasks();
		List<HomeResult.Res> data = ReflectionHelpers.getField(adapter, "data");
		// The fourth card onward comes from page 2, which shows that the failed page was fetched
		// again and not skipped.
		assertTrue(api("index&a=getlist&page=2").contains(data.get(4).title));

		// a page asked for before the switch started the list anew is dropped
		drag(seek, seek.getWidth() - 1, seek.getHeight() / 2f, 0, 0);
		// The page asked for just above is still unanswered when the switch starts the list anew.
		// The count of 2 shows that its reply was not added.
		repliesWaiting();
		a.findViewById(R.id.main_switch_btn).performClick();
		waitForTasks();
		assertEquals(2, pager.getAdapter().getCount());
		a.findViewById(R.id.main_switch_btn).performClick();
		waitUntil("all", () -> pager.getAdapter().getCount() == 4);

		// a refresh that fails stops
		backendDown(true);
		pager.setCurrentItem(0, false);
		PullToRefreshViewPager pull = (PullToRefreshViewPager) a.findViewById(R.id.main_pull_view);
		// With the backend down, the refresh must still end rather than stay spinning.
		drag(pull, 10, pull.getHeight() / 2f, 280, 0);
		assertTrue(pull.isRefreshing());
		runFor(1000);
		waitUntil("failed refresh", () -> !pull.isRefreshing());
	}

	@Test
	public void newMarksShowOnceAndTilesOpenTheirLists() throws Exception {
		MainActivity a = home();
		int[] marks = { R.id.main_menu_map_news, R.id.main_menu_menu_video_news, R.id.main_activity_news, R.id.userinfo_notification_notice };
		// The map tile's tag is set once the marks have been decided, so the visibility checks
		// wait for it.
		waitUntil("marks", () -> a.findViewById(R.id.main_menu_map).getTag() != null);
		for (int mark : marks) {
			assertEquals(View.VISIBLE, a.findViewById(mark).getVisibility());
		}
		assertTrue(tapTo(a, R.id.main_activity) instanceof ActivityListFragment);
		// Opening the activity list clears its own mark.
		assertEquals(View.GONE, a.findViewById(R.id.main_activity_news).getVisibility());
		assertTrue(tapTo(a, R.id.main_menu_map) instanceof MapListFragment);
		assertTrue(tapTo(a, R.id.main_menu_menu_video) instanceof MasterMenuFragment);
		assertTrue(tapTo(a, R.id.main_menu_show) instanceof ShowListFragment);

		// a later start: the same newest items show no mark, and home shows its other help page
		freshStart();
		MainActivity b = home();
		assertEquals(10, shadowOf(b).getNextStartedActivity().getIntExtra("position", 0));
		waitUntil("marks", () -> b.findViewById(R.id.main_menu_map).getTag() != null);
		for (int mark : marks) {
			assertEquals(View.GONE, b.findViewById(mark).getVisibility());
		}
	}

	@Test
	public void userPanelShowsTheSignedInUser() throws Exception {
		String[] user = account();
		// Collects recipe 201 for this user's uuid, so the panel's recipe count reads "1".
		api("user&a=addCol&cid=14&sid=201&uuid=" + user[1]);
		MainActivity a = loggedIn(user[0]);
		waitUntil("panel", () -> "1".equals(text(a, R.id.userinfo_collection_master_menu)));
		waitUntil("name", () -> user[0].equals(text(a, R.id.userinfo_nickname)));

		// a flick down on the cards uncovers the panel, the first time with its help page
		HomeFragment home = (HomeFragment) current(a);
		View card = cards(a).getChildAt(0);
		// Cleared so that the next started activity is the help page this flick opens, position 9.
		shadowOf(a).clearNextStartedActivities();
		// A drag down on the card collapses mExpanded and uncovers the panel.
		drag(card, 100, 10, 0, 250);
		runFor(3000);
		assertTrue(!home.mExpanded);
		assertEquals(9, shadowOf(a).getNextStartedActivity().getIntExtra("position", 0));
		View items = a.findViewById(R.id.userinfo_collection_item_layout);
		touch(a.findViewById(R.id.userinfo_collection_layout));
		assertEquals(View.VISIBLE, items.getVisibility());
		// an empty favourites list does not open; a full one does
		assertEquals("0", text(a, R.id.userinfo_collection_daily));
		touch(a.findViewById(R.id.userinfo_collection_daily_item));
		assertTrue(current(a) instanceof HomeFragment);
		touch(a.findViewById(R.id.userinfo_collection_master_menu_item));
		assertTrue(current(a) instanceof FavoritesFragment);
		assertEquals(3, a.tempBundle.getInt("type"));
		back(a);
		// After back() leaves the favourites, one more back press closes the panel and mExpanded
		// is true again.
		a.onBackPressed();
		runFor(3000);
		assertTrue(home.mExpanded);
	}
}
