/*
 * Drives MapListFragment, the restaurant lists opened from home's map tile. Its CustomViewPager
 * holds one PullToRefreshListView per tab, and the tests read them by reflection from the
 * fragment's private data list. The pager positions used here are 0 for recommend, 1 for average
 * price, 2 for distance, 3 for stars and 4 for search. The tests cover sorting and paging, replies
 * that keep to their own list, the GPS and location-fix flow of the distance tab, and narrowing by
 * city through MapLocationFragment.
 */
package com.mellelia.ue.fragment.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mellelia.ue.AppTestBase;
import com.mellelia.ue.R;
import com.mellelia.ue.activity.DetailActivity;
import com.mellelia.ue.activity.MainActivity;
import com.mellelia.ue.entity.MapListResult;
import com.mellelia.ue.widget.CustomViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

public class MapListTest extends AppTestBase {

	MainActivity a;
	MapListFragment f;
	CustomViewPager pager;

	/** Home, then the restaurant tile, until the recommend page shows. */
	void open() throws Exception {
		a = home();
		tap(a, R.id.main_menu_map);
		f = (MapListFragment) current(a);
		pager = f.getView().findViewById(R.id.map_list_viewpager);
		// Four rows is the first recommend page, so each test starts from a loaded list.
		waitUntil("recommend", () -> rows(page(0)) == 4);
	}

	PullToRefreshListView page(int page) {
		// The index is the pager position of the tab whose list is wanted.
		return (PullToRefreshListView) ReflectionHelpers.<ArrayList<View>>getField(f, "data").get(page);
	}

	String name(int page, int i) {
		// getAdapter returns the header wrapper, so the item is read from the wrapped adapter,
		// where i counts data rows from 0 with no header offset.
		return ((MapListResult.Res) ((HeaderViewListAdapter) page(page).getRefreshableView().getAdapter()).getWrappedAdapter()
				.getItem(i)).name;
	}

	String dialogTitle() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null unless the newest alert dialog is showing and is not a ProgressDialog. A
		// dismissed dialog or a progress spinner therefore counts as no dialog.
		return d != null && d.isShowing() && !(d instanceof ProgressDialog) ? shadowOf(d).getTitle().toString() : null;
	}

	@Test
	public void tabsSwitchTheSortedPagesAndARestaurantOpens() throws Exception {
		open();
		assertEquals("老北京烤鸭馆", name(0, 0));
		pullUp(page(0));
		// The second recommend page adds two rows, making six.
		waitUntil("recommend page 2", () -> rows(page(0)) == 6);

		tap(a, R.id.map_list_average);
		assertEquals(1, pager.getCurrentItem());
		waitUntil("cheapest first", () -> rows(page(1)) == 4 && name(1, 0).equals("西关甜品铺"));
		// A second tap on the same tab reverses the order, so the dearest restaurant comes first.
		tap(a, R.id.map_list_average);
		waitUntil("dearest first", () -> rows(page(1)) == 4 && name(1, 0).equals("老北京烤鸭馆"));

		tap(a, R.id.map_list_star);
		// The star tab is pager item 3. Item 2, distance, is only reached through a location fix.
		assertEquals(3, pager.getCurrentItem());
		waitUntil("stars", () -> rows(page(3)) == 4);
		assertEquals("老北京烤鸭馆", name(3, 0));
		assertEquals("早茶点心楼", name(3, 1));

		tap(a, R.id.map_list_search_layout);
		assertEquals(4, pager.getCurrentItem());
		assertEquals(View.VISIBLE, f.getView().findViewById(R.id.map_list_search_edit_layout).getVisibility());
		EditText edit = f.getView().findViewById(R.id.map_list_search_edit);
		edit.setText("汤包");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitUntil("found", () -> rows(page(4)) == 1);
		ListView list = page(4).getRefreshableView();
		// Position 1 is the first data row after the header, and it must open cid 15.
		list.performItemClick(list.getChildAt(1), 1, 1);
		DetailActivity d = follow(a, DetailActivity.class);
		assertEquals(15, d.getIntent().getIntExtra("cid", 0));
		TextView t = d.findViewById(R.id.detail_title);
		waitUntil("detail title", () -> t.getText().toString().equals("南京路汤包馆"));

		tap(a, R.id.map_list_search_cancel);
		// Cancelling the search returns the pager to the tab shown before it, the star tab at 3.
		assertEquals(3, pager.getCurrentItem());
	}

	@Test
	public void aReplyKeepsToItsListAFailedPageComesAgainAndATabClosesTheSearch() throws Exception {
		open();
		// the search opens before the star page's reply is in
		f.getView().findViewById(R.id.map_list_star).performClick();
		// The star reply must land on page 3 and leave the search page, now in front, with no
		// rows.
		tap(a, R.id.map_list_search_layout);
		waitUntil("stars", () -> rows(page(3)) == 4);
		assertEquals(0, rows(page(4)));

		tap(a, R.id.map_list_recommend);
		// Choosing a tab while a search is open hides the search bar.
		assertEquals(View.GONE, f.getView().findViewById(R.id.map_list_search_edit_layout).getVisibility());
		failedPageComesAgain(page(0), 6);
		ListView list = page(0).getRefreshableView();
		// getItemAtPosition counts the header too, so position 6 names the same row that was
		// clicked, and its id must be the id extra the detail page receives.
		list.performItemClick(null, 6, 6);
		assertEquals(((MapListResult.Res) list.getItemAtPosition(6)).id, follow(a, DetailActivity.class).getIntent().getStringExtra("id"));
		refreshEmptiesTheListAtOnce(page(0));
	}

	@Test
	public void aFixAskedForOnOpeningEndsTheUpdates() throws Exception {
		a = home();
		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		// Even with GPS disabled, opening the tab registers the fragment as a location listener.
		// The single network fix below must unregister it.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		tap(a, R.id.main_menu_map);
		f = (MapListFragment) current(a);
		assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(f));
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.2381);
		fix.setLongitude(121.4801);
		shadowOf(lm).simulateLocation(fix);
		idle();
		assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(f));
	}

	@Test
	public void distanceNeedsGpsThenWaitsForAFix() throws Exception {
		open();
		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		tap(a, R.id.map_list_distance);
		// With GPS off, the distance tab raises the gps_not_enable dialog and the pager stays on
		// tab 0.
		assertEquals(a.getString(R.string.gps_not_enable), dialogTitle());
		assertEquals(0, pager.getCurrentItem());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		tap(a, R.id.map_list_distance);
		// With GPS on but no fix yet, a searching dialog appears instead, and the tab still does
		// not switch.
		assertEquals(a.getString(R.string.gps_searching_title), dialogTitle());
		AlertDialog searching = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(0, pager.getCurrentItem());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2381);
		fix.setLongitude(121.4801);
		shadowOf(lm).simulateLocation(fix);
		idle();
		// The first fix closes the searching dialog and moves to tab 2, with the nearest
		// restaurant first.
		assertFalse(searching.isShowing());
		assertEquals(2, pager.getCurrentItem());
		waitUntil("nearest first", () -> rows(page(2)) == 4 && name(2, 0).equals("南京路汤包馆"));
		ListView list = page(2).getRefreshableView();
		View near = ((HeaderViewListAdapter) list.getAdapter()).getView(1, null, list);
		// The distance label of the first data row, at view position 1 after the header, must be
		// whole metres such as 350m.
		assertTrue(((TextView) near.findViewById(R.id.map_list_item_location)).getText().toString().matches("\\d+m"));

		// With the fix kept, the tab opens at once.
		tap(a, R.id.map_list_recommend);
		// The reset clears the recorded latest dialog, so the null title below proves no new
		// dialog was raised.
		ShadowAlertDialog.reset();
		tap(a, R.id.map_list_distance);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(null, dialogTitle());
	}

	@Test
	public void cityNarrowsTheListsAndANoMatchSearchSaysSo() throws Exception {
		open();
		TextView city = f.getView().findViewById(R.id.titlebar_right_text);
		assertEquals("位置", city.getText().toString());
		city.performClick();
		idle();
		MapLocationFragment c = (MapLocationFragment) current(a);
		ListView areas = c.getView().findViewById(R.id.map_city_listview);
		waitUntil("areas", () -> areas.getAdapter().getCount() == 4);
		// Area position 2 is the city the test waits for: two recommend rows, and its name
		// replaces the 位置 label.
		areas.performItemClick(null, 2, 2);
		idle();
		assertTrue(current(a) == f);
		waitUntil("Shanghai", () -> rows(page(0)) == 2);
		assertEquals("上海", city.getText().toString());

		tap(a, R.id.map_list_search_layout);
		EditText edit = f.getView().findViewById(R.id.map_list_search_edit);
		edit.setText("烤鸭");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TextView empty = f.getView().findViewById(R.id.map_list_empty_text);
		waitUntil("not found", () -> empty.getVisibility() == View.VISIBLE);
		assertTrue(empty.getText().toString().contains("烤鸭"));
		// 烤鸭 matches a restaurant in the full list, so finding nothing here shows the search stays
		// narrowed to the chosen city.
		assertEquals("没有找到相关内容", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(page(4)));
	}

}
