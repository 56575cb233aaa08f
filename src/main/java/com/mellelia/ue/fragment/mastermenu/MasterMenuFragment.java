/*
 * Shows a paged list of menu entries that can be browsed by category or searched by keyword. Each
 * request is started by getData, which records whether it was a search; OnSuccess drops replies
 * whose mode no longer matches and passes good pages through masterMenuhandler, which appends them
 * to the shared data list behind the adapter. cur_page, search_str, typeid and isSearch together
 * decide the next request, so every path that starts over clears data and resets cur_page to 1
 * before calling getData. Search mode is entered by touching the edit box and left through the
 * cancel button or back, each with a sliding title-bar animation.
 */
package com.mellelia.ue.fragment.mastermenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.activity.DetailActivity;
import com.mellelia.ue.activity.HelpActivity;
import com.mellelia.ue.adapter.MasterMenuAdapter;
import com.mellelia.ue.entity.MasterMenuResult;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.fragment.main.HomeFragment;
import com.mellelia.ue.task.BaseAsyncTask;
import com.mellelia.ue.task.MasterMenuAsyncTask;
import com.mellelia.ue.util.AppInforUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as the listener for its own widgets, tasks and animations, so each callback must first
 * check which view or animation fired it.
 */
@SuppressLint("HandlerLeak") public class MasterMenuFragment extends BaseFragment implements
		OnRefreshListener2<ListView>, OnItemClickListener, OnTouchListener, AnimationListener,
		OnEditorActionListener {

	private ImageView title;
	private TextView menu;
	private RelativeLayout titlebar;
	private ImageView titlebar_text;

	/**
	 * Hidden until a reply with code 215 arrives; starting a search, clearing the text or
	 * cancelling hides it again.
	 */
	private TextView empty_view;
	private LinearLayout search_layout;
	private EditText search_edit;
	private TextView cancel;
	private ImageView edit_clear;
	private TextView category;
	private PullToRefreshListView mListView;

	private MasterMenuAdapter adapter;
	/**
	 * Backing list owned by the adapter; every change here is followed by notifyDataSetChanged so
	 * the list view stays in step.
	 */
	private ArrayList<MasterMenuResult.Res> data;

	/**
	 * Message codes handled only by masterMenuhandler.
	 */
	private final int MASTER_MENU_RESULT = 100;
	private final int MASTER_MENU_SEARCH_EMPTY = 101;
	/**
	 * One-based page of the next request: reset to 1 when a list starts over, raised by pull-up,
	 * lowered again when a page fails.
	 */
	private int cur_page = 1;

	private boolean noSearch = true; // 标识是否点击打开搜索框
	/**
	 * Sent as the third task argument on every request; empty while browsing.
	 */
	private String search_str;
	private String typeid;
	/**
	 * Current mode; it picks the type id sent and which pull directions the list allows.
	 */
	private boolean isSearch;
	/** Whether each request in flight is a search; a reply for the list left since then is dropped. */
	private HashMap<BaseAsyncTask, Boolean> request_search = new HashMap<BaseAsyncTask, Boolean>();
	/**
	 * Kept in fields so the animation callbacks can tell the opening slide from the closing one.
	 */
	private Animation open_anim;
	private Animation close_anim;
	private String category_str;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.master_menu, container, false);
	}

	/**
	 * initView must run before initData, which sets the adapter on mListView, and getData comes
	 * last because replies fill the adapter's list.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity.setTitlebar(true);
		noSearch = true;
		search_str = "";
		typeid = MainApplication.MASTER_MENU_TYPE_ID;
		if (AppInforUtil.getFirstUse(mActivity, MasterMenuFragment.class.getName())) {
			Intent intent = new Intent(mActivity, HelpActivity.class);
			intent.putExtra("position", 6);
			startActivity(intent);
			AppInforUtil.setFirstUse(mActivity, MasterMenuFragment.class.getName(), false);
		}
		initView();
		initData();
		getData();
	}

	@Override
	public void onResume() {
		mActivity.setTitlebar(true);
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(mActivity);
		// In search mode the edit box is made editable again on return.
		if (isSearch) {
			search_edit.setEnabled(true);
			search_edit.setFocusableInTouchMode(true);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(mActivity);
	}

	/**
	 * Back first leaves search mode through the cancel path; only outside search does it switch to
	 * the home fragment.
	 */
	@Override
	public void onBackPress() {
		if (isSearch) {
			onClick(cancel);
		} else {
			mActivity.show_fragment(
					MainApplication.getFragmentEntity(HomeFragment.class.getName()), 0, 0);
		}
	}

	@Override
	public void delete_show() {
	}

	private void initData() {
		data = new ArrayList<MasterMenuResult.Res>();
		adapter = new MasterMenuAdapter(mActivity, data);
		mListView.setAdapter(adapter);
	}

	/**
	 * The mode is stored with the task before it runs so OnSuccess can match the reply. A search
	 * sends "0" in place of the category id; for example, browsing page 3 sends (typeid, "3", "").
	 */
	private void getData() {
		MasterMenuAsyncTask mastermenutask = new MasterMenuAsyncTask(mActivity);
		mastermenutask.setResultListener(this);
		request_search.put(mastermenutask, isSearch);
		if (isSearch) {
			mastermenutask.execute("0", String.valueOf(cur_page), search_str);
		} else {
			mastermenutask.execute(typeid, String.valueOf(cur_page), search_str);
		}
	}

	/**
	 * Bound to the looper of the thread that built the fragment, so list and view updates run
	 * there rather than on the task's thread.
	 */
	private Handler masterMenuhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MASTER_MENU_RESULT:
				mListView.onRefreshComplete();
				// Search results may only be paged by pulling up; browsing allows pulling down as
				// well.
				if (isSearch) {
					mListView.setMode(Mode.PULL_FROM_END);
				} else {
					mListView.setMode(Mode.BOTH);
				}
				MasterMenuResult result = (MasterMenuResult) msg.obj;
				if (result != null) {
					// Pages are appended, so loading page 2 after page 1 grows the list; starting
					// over needs data cleared first.
					for (int i = 0; i < result.res.length; i++) {
						data.add(result.res[i]);
					}
					adapter.notifyDataSetChanged();
				}
				break;
			case MASTER_MENU_SEARCH_EMPTY:
				data.clear();
				adapter.notifyDataSetChanged();
				empty_view.setTextColor(getResources().getColor(R.color.home_item_content_text_color));
				// The typed text is escaped with htmlEncode before going into the fromHtml markup,
				// so characters like < in a query show as text.
				empty_view.setText(Html.fromHtml("没有搜索到 \u201c" + "<font color='#5C6F98'>"
						+ TextUtils.htmlEncode(String.valueOf(search_str)) + "</font>"
						+ "\u201d 相关的菜谱<br/>您可以尝试切换到其他分类尝试"));
				empty_view.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void OnSuccess(BaseAsyncTask task, String result) {
		if (task instanceof MasterMenuAsyncTask) {
			// remove both forgets the task and returns its recorded mode. If a search is started
			// and then cancelled, the reply is tagged true while isSearch is false, so it is
			// dropped instead of being appended to the browse list.
			if (request_search.remove(task) != isSearch) {
				return;
			}
			MasterMenuResult mastermenuresult = mActivity.gson
					.fromJson(result, MasterMenuResult.class);
			// CheckResultCode returning null is taken as success; any other result goes to the
			// shared error handler with the list wrapped in an array.
			if (MainApplication.CheckResultCode(mActivity, mastermenuresult.code) == null) {
				Message msg = masterMenuhandler.obtainMessage();
				msg.what = MASTER_MENU_RESULT;
				msg.obj = mastermenuresult;
				masterMenuhandler.sendMessage(msg);
			} else {
				PullToRefreshListView[] listview = { mListView };
				Message msg = mHandler.obtainMessage();
				msg.arg2 = mastermenuresult.code;
				msg.what = ERROR_MESSAGE;
				msg.obj = listview;
				mHandler.sendMessage(msg);
				// The page that failed is asked for again by the next pull-up.
				if (cur_page > 1) {
					cur_page--;
				}
				// Code 215 also clears the list and shows the no-results text built from
				// search_str.
				if (mastermenuresult.code == 215) {
					masterMenuhandler.sendEmptyMessage(MASTER_MENU_SEARCH_EMPTY);
				}
			}
		}
	}

	@Override
	public void OnFailed(BaseAsyncTask task, String result) {
	}

	@Override
	public void onClick(View v) {
		if (v == title) {
			onBackPress();
		} else if (v == category) {
			mActivity.change_fragment(MainApplication
					.getFragmentEntity(MasterMenuCategoryFragment.class.getName()), false, false,
					false, true, R.anim.down_to_up, R.anim.unanimation);
			mActivity.needBack = true;
		} else if (v == search_layout) {
			// Tapping the search area acts like touching the edit box, and opens search only while
			// noSearch is true.
			onTouch(search_edit, null);
		} else if (v == cancel) {
			// isSearch is cleared before getData so the reload is tagged and sent as a browse
			// request for typeid.
			isSearch = false;
			search_edit.setText("");
			search_edit.setFocusable(false);
			search_edit.startAnimation(getCloseSearchAnim());
			data.clear();
			search_str = "";
			empty_view.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			cur_page = 1;
			getData();
			// The keyboard is hidden only when the window already has a decor view.
			View view = getActivity().getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) mActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		} else if (v == edit_clear) {
			// Only the text and the empty message are cleared; the list and any pending request
			// are left as they are.
			search_edit.setText("");
			search_str = "";
			empty_view.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears the list but sends no request; results are loaded once the keyboard's search action
	 * fires. Setting noSearch false lets later touches reach the edit box normally.
	 */
	private void openSearch() {
		isSearch = true;
		search_edit.setEnabled(true);
		search_edit.setFocusable(true);
		search_edit.setFocusableInTouchMode(true); // 开启可点击
		search_edit.startAnimation(getOpenSearchAnim());
		search_edit.requestFocusFromTouch();
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		noSearch = false;
		data.clear();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void initView() {
		titlebar = (RelativeLayout) getView().findViewById(R.id.master_menu_titlebar);
		title = (ImageView) getView().findViewById(R.id.titlebar_leftslidebtn);
		titlebar_text = (ImageView) getView().findViewById(R.id.titlbar_img);
		menu = (TextView) getView().findViewById(R.id.titlebar_rightslidebtn);
		search_layout = (LinearLayout) getView().findViewById(
				R.id.master_menu_search_layout);
		search_edit = (EditText) getView().findViewById(R.id.master_menu_search_edit);
		cancel = (TextView) getView().findViewById(R.id.master_menu_search_cancel);
		edit_clear = (ImageView) getView().findViewById(R.id.master_menu_search_clear);
		mListView = (PullToRefreshListView) getView().findViewById(
				R.id.master_menu_listview);
		category = (TextView) getView().findViewById(R.id.titlebar_right_text);
		empty_view = (TextView) getView().findViewById(R.id.master_menu_empty_text);
		title.setImageResource(R.drawable.title_back);
		titlebar_text.setImageResource(R.drawable.master_menu_title);
		menu.setVisibility(View.GONE);
		mListView.setMode(Mode.BOTH);
		category.setTextColor(Color.parseColor("#4A75B6"));
		category.setTextSize(15);
		category.setGravity(Gravity.CENTER);
		category.setBackgroundResource(R.drawable.category_bg);
		// When the stored type name equals the fixed catch-all literal, the shorter label is shown
		// instead.
		category.setText(MainApplication.MASTER_MENU_TYPE_NAME.equals("所有分类") ? "分类"
				: MainApplication.MASTER_MENU_TYPE_NAME);
		category.setVisibility(View.VISIBLE);
		title.setOnClickListener(this);
		category.setOnClickListener(this);
		cancel.setOnClickListener(this);
		edit_clear.setOnClickListener(this);
		search_edit.setOnTouchListener(this);
		search_layout.setOnClickListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		search_edit.setOnEditorActionListener(this);
	}

	@Override
	public void onHide() {
	}

	/**
	 * Reloads only when coming back from the category picker, taking the chosen id and name from
	 * MainApplication and starting again at page 1.
	 */
	@Override
	public void onShow() {
		noSearch = true;
		mActivity.setTitlebar(true);
		search_edit.setFocusable(false);
		mActivity.needBack = true;
		if (mActivity.last_fragment.getFragment() instanceof MasterMenuCategoryFragment) {
			typeid = MainApplication.MASTER_MENU_TYPE_ID;
			category_str = MainApplication.MASTER_MENU_TYPE_NAME;
			category.setText(category_str.equals("所有分类") ? "分类" : category_str);
			cur_page = 1;
			data.clear();
			adapter.notifyDataSetChanged();
			getData();
		}
	}

	/**
	 * Hides the title bar as a side effect, then slides the box left by 0.415 of the parent's
	 * width over 300 ms.
	 */
	private Animation getOpenSearchAnim() {
		titlebar.setVisibility(View.GONE);
		open_anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, -0.415f, Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0);
		open_anim.setDuration(300);
		open_anim.setAnimationListener(this);
		return open_anim;
	}

	/**
	 * Shows the title bar again and plays the opening slide in reverse, from -0.415 back to 0.
	 */
	private Animation getCloseSearchAnim() {
		titlebar.setVisibility(View.VISIBLE);
		close_anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -0.415f,
				Animation.RELATIVE_TO_PARENT, 0, Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0);
		close_anim.setDuration(300);
		close_anim.setAnimationListener(this);
		return close_anim;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The list is emptied at once; the refresh is shown when page 1 arrives.
		cur_page = 1;
		data.clear();
		adapter.notifyDataSetChanged();
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Asks for the next page, which the handler appends below the current rows.
		cur_page++;
		getData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position is one ahead of the data index, so position 1 opens data.get(0).
		MasterMenuResult.Res res = data.get(position - 1);
		Intent intent = new Intent(mActivity, DetailActivity.class);
		intent.putExtra("cid", 14);
		intent.putExtra("id", res.id);
		startActivity(intent);
		mActivity.overridePendingTransition(R.anim.down_to_up, R.anim.unanimation);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consumes only the touch that opens search; once noSearch is false, false is returned so
		// the edit box handles touches itself.
		if (v == search_edit && noSearch) {
			openSearch();
			return true;
		}
		return false;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// At the start of the closing slide the box returns to wrap-content size with equal
		// margins, cancel and clear are hidden, and noSearch is set again so the next touch
		// reopens search.
		if (animation == close_anim) {
			LayoutParams params = (LayoutParams) search_edit.getLayoutParams();
			params.width = LayoutParams.WRAP_CONTENT;
			params.height = LayoutParams.WRAP_CONTENT;
			params.setMargins((int) getResources().getDimension(
					R.dimen.show_tag_list_search_clear_margin_right), (int) getResources()
					.getDimension(R.dimen.show_tag_list_search_clear_margin_right), (int) getResources()
					.getDimension(R.dimen.show_tag_list_search_clear_margin_right), (int) getResources()
					.getDimension(R.dimen.show_tag_list_search_clear_margin_right));
			search_edit.setLayoutParams(params);
			cancel.setVisibility(View.GONE);
			edit_clear.setVisibility(View.GONE);
			noSearch = true;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// After the opening slide the box stretches to fill the space up to the left of the clear
		// button, which appears together with cancel.
		if (animation == open_anim) {
			android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) search_edit
					.getLayoutParams();
			params.addRule(RelativeLayout.LEFT_OF, edit_clear.getId());
			params.width = LayoutParams.MATCH_PARENT;
			search_edit.setLayoutParams(params);
			cancel.setVisibility(View.VISIBLE);
			edit_clear.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The keyboard's search action starts a fresh page-1 search for the current text;
		// returning false lets the editor's default handling run too.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			empty_view.setVisibility(View.GONE);
			data.clear();
			adapter.notifyDataSetChanged();
			cur_page = 1;
			search_str = search_edit.getText().toString();
			getData();
			InputMethodManager imm = (InputMethodManager) mActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return false;
	}
}
