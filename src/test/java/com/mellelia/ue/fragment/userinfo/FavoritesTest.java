/*
 * Drives the favourites screens through the main activity: the account gets three favourites from
 * the backend API, and the user panel counts them. The restaurant list is then checked for its
 * rows, the extras of the detail intent and its paging while the backend is down. The article list
 * is checked in editing mode, and the home count is checked after a delete.
 */
package com.mellelia.ue.fragment.userinfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.mellelia.ue.AppTestBase;
import com.mellelia.ue.R;
import com.mellelia.ue.activity.MainActivity;
import com.mellelia.ue.entity.SearchContentResult;
import com.mellelia.ue.fragment.main.HomeFragment;

import org.junit.Test;

public class FavoritesTest extends AppTestBase {

	/**
	 * Returns the activity that the click started, or null. Clearing the queue first stops an
	 * earlier start from being read as this click's.
	 */
	static Intent open(MainActivity a, ListView l, int position) {
		shadowOf(a).clearNextStartedActivities();
		l.performItemClick(row(l, position), position, position);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void favouritesAreCountedListedOpenedAndDeleted() throws Exception {
		String[] me = account();
		for (String fav : new String[] { "1&sid=101", "1&sid=102", "15&sid=301" })
			api("user&a=addCol&uuid=" + me[1] + "&cid=" + fav);
		MainActivity a = loggedIn(me[0]);
		// The ids split on the number before "&sid": two have 1 and one has 15, so daily reads 2
		// and map reads 1.
		waitUntil("counts", () -> text(a, R.id.userinfo_collection_daily).equals("2") && text(a, R.id.userinfo_collection_map).equals("1"));
		assertEquals("0", text(a, R.id.userinfo_collection_master_menu));
		assertFalse(v(a, R.id.userinfo_collection_master_menu_item).isEnabled());
		tap(a, R.id.userinfo_collection_map_item);
		ListView l = list(a, R.id.favorite_listview);
		// The only restaurant sits at position 1, so the count of 3 includes two rows that are not
		// favourites.
		waitUntil("restaurants", () -> l.getCount() == 3);
		assertEquals(a.getString(R.string.home_content_map), text(a, R.id.titlebar_text));
		assertEquals("老北京烤鸭馆", rowText(l, 1, R.id.search_result_item_title));
		Intent detail = open(a, l, 1);
		assertEquals(15, detail.getIntExtra("cid", 0));
		assertEquals("301", detail.getStringExtra("id"));
		// a failed page is asked for again; a failed pull-down leaves no stale row
		FavoritesFragment f = (FavoritesFragment) current(a);
		backendDown(true);
		f.onPullUpToRefresh(null);
		waitForTasks();
		assertEquals(1, (int) getField(f, "cur_page"));
		f.onPullDownToRefresh(null);
		waitForTasks();
		// A count of 2 is the list with its one favourite removed.
		assertEquals(2, l.getCount());
		backendDown(false);
		back(a);
		tap(a, R.id.userinfo_collection_daily_item);
		ListView articles = list(a, R.id.favorite_listview);
		waitUntil("articles", () -> articles.getCount() == 4);
		assertEquals("秋冬煲汤的五个诀窍", rowText(articles, 1, R.id.search_result_item_title));
		assertEquals(1, open(a, articles, 1).getIntExtra("cid", 0));
		// editing: delete needs a mark, a tap marks instead of opening, the dialog's cancel clears the marks
		tap(a, R.id.titlebar_rightslidebtn);
		tap(a, R.id.favorite_delete);
		toast(a, R.string.delete_empty);
		assertNull(open(a, articles, 2));
		tap(a, R.id.favorite_delete);
		// In this dialog the positive button cancels and the negative one confirms, as the next
		// steps show.
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertFalse(((SearchContentResult.Res) articles.getItemAtPosition(2)).isDelete());
		open(a, articles, 2);
		tap(a, R.id.favorite_delete);
		dialogButton(AlertDialog.BUTTON_NEGATIVE);
		// Deleting one of two articles takes the count from 4 to 3.
		waitUntil("deleted", () -> articles.getCount() == 3);
		assertEquals("秋冬煲汤的五个诀窍", rowText(articles, 1, R.id.search_result_item_title));
		back(a);
		// The daily count falls from 2 to 1, and its item stays enabled because one favourite is
		// left.
		waitUntil("home count", () -> current(a) instanceof HomeFragment && text(a, R.id.userinfo_collection_daily).equals("1"));
		assertTrue(v(a, R.id.userinfo_collection_daily_item).isEnabled());
	}
}
