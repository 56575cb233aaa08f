package com.mellelia.ue.fragment.mastermenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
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
import org.robolectric.Robolectric;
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
		a = launch();
		runFor(4000);
		a.findViewById(R.id.main_menu_menu_video).performClick();
		idle();
		f = (MasterMenuFragment) current(a);
		pull = f.getView().findViewById(R.id.master_menu_listview);
		list = pull.getRefreshableView();
		waitUntil("page 1", () -> rows() == 4);
	}

	int rows() {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	String title(int i) {
		return ((MasterMenuResult.Res) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(i)).title;
	}

	/** Scrolls the list to its end, drags it on up as a finger does and lets go. */
	public static void pullUp(PullToRefreshListView p) {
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

	@Test
	public void listPagesAndOpensARecipe() throws Exception {
		open();
		assertEquals("杨枝甘露", title(0));
		pullUp(pull);
		waitUntil("page 2", () -> !pull.isRefreshing());
		assertEquals(6, rows());
		pullUp(pull);
		waitUntil("past the end", () -> !pull.isRefreshing());
		assertEquals(6, rows());

		list.performItemClick(null, 2, 2);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(14, intent.getIntExtra("cid", 0));
		DetailActivity d = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		TextView t = d.findViewById(R.id.detail_title);
		waitUntil("detail title", () -> title(1).equals(t.getText().toString()));
	}

	@Test
	public void searchShowsMatchesOrSaysNoneAndCancelRestoresTheList() throws Exception {
		open();
		f.getView().findViewById(R.id.master_menu_search_layout).performClick();
		idle();
		assertEquals(0, rows());
		EditText edit = f.getView().findViewById(R.id.master_menu_search_edit);
		edit.setText("汤");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitUntil("matches", () -> rows() == 2);

		edit.setText("佛跳墙");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TextView empty = f.getView().findViewById(R.id.master_menu_empty_text);
		waitUntil("not found", () -> empty.getVisibility() == View.VISIBLE);
		assertEquals(0, rows());
		assertTrue(empty.getText().toString().contains("佛跳墙"));
		assertEquals("没有找到相关内容", ShadowToast.getTextOfLatestToast());

		f.getView().findViewById(R.id.master_menu_search_cancel).performClick();
		waitUntil("list again", () -> rows() == 4);
		assertEquals(View.GONE, empty.getVisibility());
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
		types.performItemClick(null, 2, 2);
		idle();
		assertTrue(current(a) == f);
		waitUntil("soups", () -> rows() == 2);
		assertEquals("汤羹", category.getText().toString());
		assertEquals("玉米浓汤", title(0));

		category.performClick();
		idle();
		ListView again = c.getView().findViewById(R.id.master_menu_category_listview);
		waitUntil("categories again", () -> again.getAdapter().getCount() == 4);
		assertTrue(((MasterMenuTypeResult.Res) again.getAdapter().getItem(2)).isChoic());
		again.performItemClick(null, 0, 0);
		idle();
		waitUntil("all", () -> rows() == 4);
		assertEquals("分类", category.getText().toString());
	}
}
