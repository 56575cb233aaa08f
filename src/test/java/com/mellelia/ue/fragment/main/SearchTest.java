/*
 * Exercises the search flow reached from home: hot words on SearchFragment, keyword entry in
 * SearchEditFragment, tabbed results in SearchResultFragment, the daily list behind a hot word,
 * and the keyword history. The helpers walk the UI as a user would. open() taps the search button
 * and waits for the seeded hot words, edit() opens the editor, search() fires the IME search
 * action, and openRow() taps a row and follows the DetailActivity it starts. The field a is set
 * only by open(), so edit() and openRow() must run after it.
 */
package com.mellelia.ue.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mellelia.ue.AppTestBase;
import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.activity.DetailActivity;
import com.mellelia.ue.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class SearchTest extends AppTestBase {

	/** The hot word of the seed that is wider than a row of a 320 dp screen. */
	static final String LONG_WORD = "秋冬时节全家老小都爱喝的滋补靓汤做法";

	MainActivity a;

	/** Home, then the search button, until the hot words show. */
	SearchFragment open() throws Exception {
		a = home();
		tap(a, R.id.main_search);
		SearchFragment s = (SearchFragment) current(a);
		waitUntil("hot words", () -> find(s.getView(), "烤鸭") != null);
		return s;
	}

	/**
	 * Depth-first search that returns the first TextView whose text equals the string exactly. It
	 * returns null when no view matches, which lets open() poll until the hot words are laid out.
	 */
	static TextView find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	SearchEditFragment edit(SearchFragment s) {
		tap(s.getView(), R.id.search_text);
		return (SearchEditFragment) current(a);
	}

	static void search(SearchEditFragment e, String keyword) {
		EditText edit = e.getView().findViewById(R.id.serach_edit);
		edit.setText(keyword);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/**
	 * Reads the adapter's items, not the row views, so entries scrolled out of sight still count.
	 * Each item is cast to String.
	 */
	static String[] shown(ListView list) {
		String[] s = new String[list.getAdapter().getCount()];
		for (int i = 0; i < s.length; i++) {
			s[i] = (String) list.getAdapter().getItem(i);
		}
		return s;
	}

	/** Taps row i of the list and opens the detail page it starts. */
	DetailActivity openRow(PullToRefreshListView list, int i, int cid) {
		ListView l = list.getRefreshableView();
		// The refreshable list holds a header at position 0, so data row i sits at child and
		// position i + 1.
		l.performItemClick(l.getChildAt(i + 1), i + 1, i + 1);
		DetailActivity d = follow(a, DetailActivity.class);
		assertEquals(cid, d.getIntent().getIntExtra("cid", 0));
		return d;
	}

	@Test
	public void typedKeywordCountsEachKindAndOpensAResult() throws Exception {
		SearchEditFragment e = edit(open());
		search(e, "粥");
		waitUntil("results", () -> current(a) instanceof SearchResultFragment);
		SearchResultFragment r = (SearchResultFragment) current(a);
		PullToRefreshListView list = r.getView().findViewById(R.id.search_result_listview);
		waitUntil("articles", () -> rows(list) == 1);
		TextView daily = r.getView().findViewById(R.id.search_result_daily);
		TextView map = r.getView().findViewById(R.id.search_result_map);
		TextView menu = r.getView().findViewById(R.id.search_result_master_menu);
		// Each tab label ends with its hit count in parentheses. For this keyword the seed yields
		// one article and no restaurants, and a tab with zero hits is disabled.
		assertTrue(daily.getText().toString().endsWith("(1)"));
		assertTrue(map.getText().toString().endsWith("(0)"));
		assertFalse(map.isEnabled());
		assertTrue(menu.isEnabled());

		menu.performClick();
		waitUntil("recipes", () -> rows(list) == 1);
		// Row 0 of the recipe tab must open cid 14, and the test then waits for that recipe's
		// title.
		DetailActivity d = openRow(list, 0, 14);
		TextView t = d.findViewById(R.id.detail_title);
		waitUntil("detail title", () -> t.getText().toString().equals("皮蛋瘦肉粥"));
	}

	@Test
	public void resultTabsDropFailedAndLatePages() throws Exception {
		SearchEditFragment e = edit(open());
		search(e, "粥");
		waitUntil("results", () -> current(a) instanceof SearchResultFragment);
		View v = ((SearchResultFragment) current(a)).getView();
		PullToRefreshListView list = v.findViewById(R.id.search_result_listview);
		waitUntil("articles", () -> rows(list) == 1);
		// a tab whose page fails shows no rows, and the next pull asks for its first page
		backendDown(true);
		v.findViewById(R.id.search_result_master_menu).performClick();
		waitForTasks();
		assertEquals(0, rows(list));
		backendDown(false);
		// One row after the pull shows the first page was fetched again, not a second page added
		// to an empty list.
		pullUp(list);
		waitForTasks();
		assertEquals(1, rows(list));
		// the page of the tab left before it came is dropped
		v.findViewById(R.id.search_result_daily).performClick();
		repliesWaiting();
		v.findViewById(R.id.search_result_master_menu).performClick();
		waitForTasks();
		// A single row shows the late daily page neither replaced the menu rows nor joined them.
		assertEquals(1, rows(list));
	}

	@Test
	public void hotWordOpensItsDailyList() throws Exception {
		SearchFragment s = open();
		// a hot word wider than a row takes a row of its own
		assertEquals(1, ((ViewGroup) find(s.getView(), LONG_WORD).getParent()).getChildCount());
		// a list that fails to load loads on the next pull
		backendDown(true);
		// With the backend down the click still opens SearchDailyFragment, but its first load
		// brings nothing until the next pull.
		find(s.getView(), "煲汤").performClick();
		idle();
		SearchDailyFragment daily = (SearchDailyFragment) current(a);
		PullToRefreshListView list = daily.getView().findViewById(R.id.searchdaily_listview);
		TextView title = daily.getView().findViewById(R.id.titlebar_text);
		waitForTasks();
		backendDown(false);
		pullUp(list);
		waitForTasks();
		assertEquals(1, rows(list));
		// The title is the hot word, a hyphen, a fixed label and the hit count in parentheses.
		assertEquals("煲汤-搜索结果(1)", title.getText().toString());
		DetailActivity d = openRow(list, 0, 1);
		TextView t = d.findViewById(R.id.detail_title);
		waitUntil("detail title", () -> t.getText().toString().equals("秋冬煲汤的五个诀窍"));
	}

	@Test
	public void historyKeepsNewestFirstOnceEachAndClears() throws Exception {
		SearchFragment s = open();
		SearchEditFragment e = edit(s);
		ListView history = e.getView().findViewById(R.id.search_edit_listview);
		// A keyword made only of spaces is refused just as an empty one would be.
		search(e, "  ");
		assertEquals(a.getString(R.string.search_empty_check), ShadowToast.getTextOfLatestToast());

		search(e, "佛跳墙");
		TextView empty = e.getView().findViewById(R.id.search_edit_empty_text);
		waitUntil("nothing found", () -> empty.getText().toString().contains("佛跳墙"));
		// While the field still holds the keyword, the history list shows no rows and its empty
		// view is visible. The clear below proves the no-hit keyword was recorded anyway.
		assertEquals(0, history.getAdapter().getCount());
		assertEquals(View.VISIBLE, history.getEmptyView().getVisibility());

		search(e, "甜品");
		waitUntil("results", () -> current(a) instanceof SearchResultFragment);
		((SearchResultFragment) current(a)).onBackPress();
		idle();
		EditText edit = e.getView().findViewById(R.id.serach_edit);
		// Typing makes the clear button visible. Clicking it empties the field and brings back the
		// full history.
		edit.setText("汤");
		View clear = e.getView().findViewById(R.id.search_clear_edit);
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		// 甜品 was searched last, so it leads. Each keyword appears once.
		assertEquals(Arrays.asList("甜品", "佛跳墙"), Arrays.asList(shown(history)));

		e.onBackPress();
		idle();
		ListView kept = s.getView().findViewById(R.id.search_listview);
		// The search screen shows the same history, in the same order, after the editor closes.
		assertEquals(Arrays.asList("甜品", "佛跳墙"), Arrays.asList(shown(kept)));
		// Tapping a history entry runs that keyword's search again.
		kept.performItemClick(kept.getChildAt(0), 0, 0);
		waitUntil("history results", () -> current(a) instanceof SearchResultFragment);
		((SearchResultFragment) current(a)).onBackPress();
		idle();

		// Clearing empties both the list on screen and the keyword history stored in
		// MainApplication.
		s.getView().findViewById(R.id.search_clear_history).performClick();
		assertEquals(0, kept.getAdapter().getCount());
		assertTrue(MainApplication.getKeywordHistory(a).isEmpty());
	}
}
