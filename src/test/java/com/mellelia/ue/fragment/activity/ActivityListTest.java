/*
 * Tests the activity list reached from the home screen's activity tile. list() opens it and waits
 * for the first page of four rows. Rows are read at i + 1 because position 0 of the refreshable
 * ListView is the list's header. The tests check what a row opens, the state badge chosen by date,
 * paging to the end, pull-down refresh and the shared failure cases.
 */
package com.mellelia.ue.fragment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mellelia.ue.AppTestBase;
import com.mellelia.ue.R;
import com.mellelia.ue.activity.DetailActivity;
import com.mellelia.ue.activity.MainActivity;
import com.mellelia.ue.entity.ActivityResult;
import com.mellelia.ue.fragment.main.HomeFragment;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

public class ActivityListTest extends AppTestBase {

	static PullToRefreshListView list(MainActivity a) throws Exception {
		tap(a, R.id.main_activity);
		assertTrue(current(a) instanceof ActivityListFragment);
		PullToRefreshListView pull = a.findViewById(R.id.acitivyt_listview);
		// The first page holds four activities.
		waitUntil("activities", () -> rows(pull) == 4);
		return pull;
	}

	static ActivityResult.Res row(PullToRefreshListView pull, int i) {
		// Shifted by one for the header, so row(pull, 0) is the first activity.
		return (ActivityResult.Res) pull.getRefreshableView().getItemAtPosition(i + 1);
	}

	@Test
	public void anActivityOpensItsPage() throws Exception {
		MainActivity a = home();
		PullToRefreshListView pull = list(a);
		ListView l = pull.getRefreshableView();
		ActivityResult.Res res = row(pull, 0);
		assertEquals("中秋月饼工坊", res.title);
		assertEquals(res.title, ((TextView) l.getChildAt(1).findViewById(R.id.activity_item_title)).getText().toString());
		// Position 1 is the first activity. It opens a cid 13 detail page that loads the row's
		// hdurl and carries its title as share_title.
		l.performItemClick(l.getChildAt(1), 1, 0);
		DetailActivity d = follow(a, DetailActivity.class);
		assertEquals(13, d.getIntent().getIntExtra("cid", 0));
		assertEquals(res.title, d.getIntent().getStringExtra("share_title"));
		idle();
		assertEquals(res.hdurl, ((ShadowWebView) Shadow.extract(d.findViewById(R.id.detail_webview))).getLastLoadedUrl());

		// The title bar's left control returns to HomeFragment.
		tap(a, R.id.titlebar_leftslidetext);
		assertTrue(current(a) instanceof HomeFragment);
	}

	@Test
	public void listPagesToTheEndRefreshesAndMarksEachState() throws Exception {
		MainActivity a = home();
		PullToRefreshListView pull = list(a);
		ListView l = pull.getRefreshableView();
		// by date: the first is still to come, the second is on, the fourth is over
		int[] states = { R.drawable.activity_comming_soon, R.drawable.activity_starting, 0, R.drawable.activity_finished };
		for (int i : new int[] { 0, 1, 3 }) {
			// A null convertView makes the adapter build a fresh row, so the badge reflects only
			// the data.
			View row = l.getAdapter().getView(i + 1, null, l);
			assertEquals(states[i], shadowOf(row.findViewById(R.id.activity_item_state).getBackground()).getCreatedFromResId());
		}
		// The first pull-up brings the list to five rows. The second asks again but adds nothing,
		// because the list has ended.
		for (int n : new int[] { 5, 5 }) {
			pullUp(pull);
			runFor(1000);
			waitUntil("page", () -> !pull.isRefreshing());
			assertEquals(n, rows(pull));
		}
		// Scrolled to the top first so the 400-pixel drag down counts as a refresh, which brings
		// the list back to its four-row first page.
		l.setSelection(0);
		runFor(100);
		drag(pull, 100, 50, 0, 400);
		assertTrue(pull.isRefreshing());
		runFor(1000);
		waitUntil("refresh", () -> !pull.isRefreshing() && rows(pull) == 4);
	}

	@Test
	public void aFailedPageIsAskedForAgainAndARefreshEmptiesTheListAtOnce() throws Exception {
		PullToRefreshListView pull = list(home());
		failedPageComesAgain(pull, 5);
		refreshEmptiesTheListAtOnce(pull);
	}
}
