/*
 * Drives MasterMenuFragment, the paged recipe list opened from home's recipe tile. It covers
 * paging, failed and refreshed pages, keyword search with cancel, and narrowing by category
 * through MasterMenuCategoryFragment. The chosen category lives in the static
 * MainApplication.MASTER_MENU_TYPE_ID and MASTER_MENU_TYPE_NAME. resetCategory puts them back to
 * id "0" and the all-categories name after each test, so a narrowed list does not carry over.
 */
package com.mellelia.ue.fragment.mastermenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mellelia.ue.AppTestBase;
import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.activity.DetailActivity;
import com.mellelia.ue.activity.MainActivity;
import com.mellelia.ue.entity.MasterMenuResult;
import com.mellelia.ue.entity.MasterMenuTypeResult;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MasterMenuTest extends AppTestBase {

	MainActivity a;
	MasterMenuFragment f;
	PullToRefreshListView pull;
	ListView list;

	@After
	public void resetCategory() {
		MainApplication.MASTER_MENU_TYPE_ID = "0";
		MainApplication.MASTER_MENU_TYPE_NAME = "所有分类";
	}

	/** Home, then the recipe tile, until the first page shows. */
	void open() throws Exception {
		a = home();
		tap(a, R.id.main_menu_menu_video);
		f = (MasterMenuFragment) current(a);
		pull = f.getView().findViewById(R.id.master_menu_listview);
		list = pull.getRefreshableView();
		waitUntil("page 1", () -> rows(pull) == 4);
	}

	String title(int i) {
		// Reads from the wrapped adapter, so i counts data rows from 0 with no header.
		return ((MasterMenuResult.Res) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(i)).title;
	}

	@Test
	public void listPagesAndOpensARecipe() throws Exception {
		open();
		assertEquals("杨枝甘露", title(0));
		pullUp(pull);
		// Page two brings the total from four to six. The test waits on isRefreshing, not on a row
		// count, so the later pull that adds nothing can be waited on the same way.
		waitUntil("page 2", () -> !pull.isRefreshing());
		assertEquals(6, rows(pull));
		pullUp(pull);
		waitUntil("past the end", () -> !pull.isRefreshing());
		// Pulling past the last page keeps six rows: nothing is added and nothing is repeated.
		assertEquals(6, rows(pull));

		// Position 2 is data row 1 after the header, which is why the detail title is compared
		// with title(1). The row must open cid 14.
		list.performItemClick(null, 2, 2);
		DetailActivity d = follow(a, DetailActivity.class);
		assertEquals(14, d.getIntent().getIntExtra("cid", 0));
		TextView t = d.findViewById(R.id.detail_title);
		waitUntil("detail title", () -> title(1).equals(t.getText().toString()));
	}

	@Test
	public void aFailedPageIsAskedForAgainAndARefreshEmptiesTheListAtOnce() throws Exception {
		open();
		failedPageComesAgain(pull, 6);
		refreshEmptiesTheListAtOnce(pull);
	}

	@Test
	public void searchShowsMatchesOrSaysNoneAndCancelRestoresTheList() throws Exception {
		open();
		tap(a, R.id.master_menu_search_layout);
		// Opening the search bar empties the list before any keyword is sent.
		assertEquals(0, rows(pull));
		EditText edit = f.getView().findViewById(R.id.master_menu_search_edit);
		edit.setText("汤");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitUntil("matches", () -> rows(pull) == 2);

		edit.setText("佛跳墙");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TextView empty = f.getView().findViewById(R.id.master_menu_empty_text);
		waitUntil("not found", () -> empty.getVisibility() == View.VISIBLE);
		assertEquals(0, rows(pull));
		assertTrue(empty.getText().toString().contains("佛跳墙"));
		assertEquals("没有找到相关内容", ShadowToast.getTextOfLatestToast());

		f.getView().findViewById(R.id.master_menu_search_cancel).performClick();
		// Cancel brings back the unfiltered first page of four rows and hides the empty text.
		waitUntil("list again", () -> rows(pull) == 4);
		assertEquals(View.GONE, empty.getVisibility());
	}

	@Test
	public void aSearchAnsweredAfterCancelStaysOutOfTheList() throws Exception {
		open();
		tap(a, R.id.master_menu_search_layout);
		EditText edit = f.getView().findViewById(R.id.master_menu_search_edit);
		edit.setText("汤");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Cancel comes straight after the search, before its reply arrives. Once every task has
		// finished, the list must still hold the four unfiltered rows.
		f.getView().findViewById(R.id.master_menu_search_cancel).performClick();
		waitForTasks();
		assertEquals(4, rows(pull));
	}

	@Test
	public void categoryNarrowsTheListAndAllCategoriesWidensIt() throws Exception {
		open();
		TextView category = f.getView().findViewById(R.id.titlebar_right_text);
		assertEquals("分类", category.getText().toString());
		category.performClick();
		idle();
		MasterMenuCategoryFragment c = (MasterMenuCategoryFragment) current(a);
		ListView types = c.getView().findViewById(R.id.master_menu_category_listview);
		waitUntil("categories", () -> types.getAdapter().getCount() == 4);
		// Category position 2 is the one whose list has two rows, headed by 玉米浓汤, and whose name
		// replaces the 分类 label.
		types.performItemClick(null, 2, 2);
		idle();
		assertTrue(current(a) == f);
		waitUntil("soups", () -> rows(pull) == 2);
		assertEquals("汤羹", category.getText().toString());
		assertEquals("玉米浓汤", title(0));

		category.performClick();
		idle();
		ListView again = c.getView().findViewById(R.id.master_menu_category_listview);
		waitUntil("categories again", () -> again.getAdapter().getCount() == 4);
		// Reopening the picker must mark the chosen category through isChoic. Picking position 0
		// then widens the list back to four rows and restores the 分类 label.
		assertTrue(((MasterMenuTypeResult.Res) again.getAdapter().getItem(2)).isChoic());
		again.performItemClick(null, 0, 0);
		idle();
		waitUntil("all", () -> rows(pull) == 4);
		assertEquals("分类", category.getText().toString());
	}
}
