/*
 * Shows search results for one keyword under three tabs, which stand for content kinds 1, 15 and
 * 14. Results load 20 per page through SearchContentAsyncTask and are appended to a single list.
 * Setup reads the keyword, starting kind, flag and per-tab counts from the activity's tempBundle.
 * It then labels the tabs with their counts, highlights the starting tab and fetches page 1.
 * Choosing another tab, by click or ViewPager page, empties the list and fetches page 1 of that
 * kind, while pulling up fetches the next page. Responses reach the views through
 * searchreuslthandler, and tapping a row opens DetailActivity.
 */
package com.mellelia.ue.fragment.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.activity.DetailActivity;
import com.mellelia.ue.adapter.SearchResultAdapter;
import com.mellelia.ue.entity.SearchContentResult;
import com.mellelia.ue.entity.SearchCountResult;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.task.BaseAsyncTask;
import com.mellelia.ue.task.SearchContentAsyncTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/***
 * 搜索内容结果
 * 
 ***/
@SuppressLint("HandlerLeak")
public class SearchResultFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {

	private ImageView titlebar_back;
	private TextView back_text;
	private TextView titlebar_text;
	private TextView daily; // 每日一店
	private TextView map; // 绘制地图
	private TextView master_menu; // 招牌菜谱
	private PullToRefreshListView mlistview;
	private SearchResultAdapter adapter;
	private ArrayList<SearchContentResult.Res> data;
	/**
	 * Read from tempBundle and sent unchanged as the fifth request argument.
	 */
	private int flag;

	/**
	 * Content kinds sent as the order argument; doContent maps tab index 0, 1 and 2 to 1, 15 and
	 * 14.
	 */
	public static final int	DAILY_CID		= 1;
	public static final int	MAP_CID			= 15;
	public static final int	MASTER_MENU_CID	= 14;
	private SearchCountResult countresult;
	private String keyword;
	/**
	 * What-codes handled only by searchreuslthandler, not by the base class's mHandler.
	 */
	private final int		COUNT_RESULT	= 100;
	private final int		CONTENT_RESULT	= 101;
	/**
	 * Sent as text with every request; cur_page counts pages of this size starting at 1.
	 */
	private final String	PAGE_SIZE		= "20";
	private int				cur_page		= 1;
	private int				cur_order		= DAILY_CID;
	/** The request sent last; a page another tab or an earlier request asked for is dropped. */
	private SearchContentAsyncTask	content_task;

	public SearchResultFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.search_results, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity.setTitlebar(true);
		// Every rebuild of the view starts again from the first page.
		cur_page = 1;
		countresult = (SearchCountResult) mActivity.tempBundle.getSerializable("countresult");
		cur_order = mActivity.tempBundle.getInt("order");
		keyword = mActivity.tempBundle.getString("keyword");
		flag = mActivity.tempBundle.getInt("flag");
		initView();
		initData();
		// Fills the tab labels with their counts once initView has found the views.
		searchreuslthandler.sendEmptyMessage(COUNT_RESULT);
		// cur_order already equals the starting tab's kind, so doContent only recolours that tab
		// and sends no request; the getContent call below is the only fetch of page 1. A kind
		// other than these three highlights no tab but is still requested.
		switch (cur_order) {
		case DAILY_CID:
			onClick(daily);
			break;
		case MAP_CID:
			onClick(map);
			break;
		case MASTER_MENU_CID:
			onClick(master_menu);
			break;
		}
		getContent();

	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(mActivity);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(mActivity);
	}

	@Override
	public void onBackPress() {
		mActivity.show_fragment(mActivity.last_fragment, 0, 0);
		mActivity.needBack = true;
	}

	@Override
	public void OnSuccess(BaseAsyncTask task, String result) {
		if (task instanceof SearchContentAsyncTask && task == content_task) {
			SearchContentResult contentresult = mActivity.gson.fromJson(result, SearchContentResult.class);
			// A null result means the code is accepted. Any other code is passed as arg2 with
			// message ERROR_MESSAGE, and the list is wrapped in obj; the page that failed is asked for again
			// by the next pull.
			if (MainApplication.CheckResultCode(mActivity, contentresult.code) == null) {
				Message msg = searchreuslthandler.obtainMessage();
				msg.what = CONTENT_RESULT;
				msg.obj = contentresult;
				searchreuslthandler.sendMessage(msg);
			} else {
				PullToRefreshListView[] listview = { mlistview };
				Message msg = mHandler.obtainMessage();
				msg.arg2 = contentresult.code;
				msg.obj = listview;
				msg.what = ERROR_MESSAGE;
				mHandler.sendMessage(msg);
				cur_page--;
			}
		}
	}

	@Override
	public void OnFailed(BaseAsyncTask task, String result) {

	}

	@Override
	public void onClick(View v) {
		// Tab clicks use the same 0 to 2 indices as ViewPager pages, so both paths share
		// doContent.
		if (v == back_text) {
			onBackPress();
		} else if (v == daily) {
			doContent(0);
		} else if (v == map) {
			doContent(1);
		} else if (v == master_menu) {
			doContent(2);
		}
	}

	@Override
	protected void initView() {
		titlebar_text = (TextView) getView().findViewById(R.id.titlebar_text);
		titlebar_back = (ImageView) getView().findViewById(R.id.titlebar_leftslidebtn);
		back_text = (TextView) getView().findViewById(R.id.titlebar_leftslidetext);
		daily = (TextView) getView().findViewById(R.id.search_result_daily);
		map = (TextView) getView().findViewById(R.id.search_result_map);
		master_menu = (TextView) getView().findViewById(R.id.search_result_master_menu);
		mlistview = (PullToRefreshListView) getView().findViewById(R.id.search_result_listview);
		titlebar_text.setText(R.string.search_result);// 搜索结果
		back_text.setText(R.string.back);// 后退
		titlebar_back.setVisibility(View.GONE);
		back_text.setVisibility(View.VISIBLE);
		back_text.setBackgroundResource(R.drawable.back_btn_selector);
		// Only pulling from the end triggers a refresh, so a pull always means the next page and
		// onPullDownToRefresh stays empty.
		mlistview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		daily.setText(getString(R.string.search_daily));
		map.setText(getString(R.string.home_content_map));
		master_menu.setText(getString(R.string.home_content_menu));
		back_text.setOnClickListener(this);
		daily.setOnClickListener(this);
		map.setOnClickListener(this);
		master_menu.setOnClickListener(this);
		mlistview.setOnRefreshListener(this);
		mlistview.setOnItemClickListener(this);

	}

	private void initData() {
		// data and adapter are created once; later code edits data in place and then calls
		// notifyDataSetChanged.
		data = new ArrayList<SearchContentResult.Res>();
		adapter = new SearchResultAdapter(mActivity, data);
		mlistview.setAdapter(adapter);

	}

	@Override
	public void onHide() {

	}

	@Override
	public void onShow() {
		mActivity.needBack = true;
	}

	@Override
	public void delete_show() {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Next page; when the server rejects it, OnSuccess lowers cur_page again.
		cur_page++;
		getContent();

	}

	private void getContent() {
		// Storing the new task first makes OnSuccess ignore anything still pending, for example a
		// page 3 that arrives after a tab switch.
		SearchContentAsyncTask task = new SearchContentAsyncTask(mActivity);
		content_task = task;
		task.setResultListener(this);
		// Argument order: keyword, kind, page, page size, flag.
		task.execute(keyword, String.valueOf(cur_order), String.valueOf(cur_page), PAGE_SIZE, String.valueOf(flag));

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		doContent(position);

	}

	/**
	 * Gives the chosen tab title-coloured text on white and dims the other two. The list is
	 * emptied and page 1 of the new kind requested only when the kind differs from cur_order. For
	 * example, while on kind 1, doContent(1) sets cur_order to 15, clears data and fetches page 1,
	 * whereas doContent(0) changes only colours.
	 */
	private void doContent(int position) {
		switch (position) {
		case 0:
			daily.setTextColor(getResources().getColor(R.color.titlebar_text_color));
			map.setTextColor(getResources().getColor(R.color.titlebar_divider_color));
			master_menu.setTextColor(getResources().getColor(R.color.titlebar_divider_color));
			daily.setBackgroundColor(getResources().getColor(R.color.white));
			map.setBackgroundColor(getResources().getColor(R.color.main_bg));
			master_menu.setBackgroundColor(getResources().getColor(R.color.main_bg));
			if (DAILY_CID != cur_order) {
				cur_order = DAILY_CID;
				data.clear();
				adapter.notifyDataSetChanged();
				cur_page = 1;
				getContent();
			}
			break;

		case 1:
			map.setTextColor(getResources().getColor(R.color.titlebar_text_color));
			daily.setTextColor(getResources().getColor(R.color.titlebar_divider_color));
			master_menu.setTextColor(getResources().getColor(R.color.titlebar_divider_color));
			map.setBackgroundColor(getResources().getColor(R.color.white));
			daily.setBackgroundColor(getResources().getColor(R.color.main_bg));
			master_menu.setBackgroundColor(getResources().getColor(R.color.main_bg));
			if (MAP_CID != cur_order) {
				cur_order = MAP_CID;
				data.clear();
				adapter.notifyDataSetChanged();
				cur_page = 1;
				getContent();
			}
			break;

		case 2:
			master_menu.setTextColor(getResources().getColor(R.color.titlebar_text_color));
			daily.setTextColor(getResources().getColor(R.color.titlebar_divider_color));
			map.setTextColor(getResources().getColor(R.color.titlebar_divider_color));
			master_menu.setBackgroundColor(getResources().getColor(R.color.white));
			daily.setBackgroundColor(getResources().getColor(R.color.main_bg));
			map.setBackgroundColor(getResources().getColor(R.color.main_bg));
			if (MASTER_MENU_CID != cur_order) {
				cur_order = MASTER_MENU_CID;
				data.clear();
				adapter.notifyDataSetChanged();
				cur_page = 1;
				getContent();
			}
			break;

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row positions run one ahead of data indices here, so position 1 reads data[0].
		SearchContentResult.Res res = data.get(position - 1);
		// Stays 0 when cur_order is none of the three kinds.
		int cid = 0;
		switch (cur_order) {
		case DAILY_CID:
			cid = DAILY_CID;
			break;
		case MAP_CID:
			cid = MAP_CID;
			break;
		case MASTER_MENU_CID:
			cid = MASTER_MENU_CID;
			break;
		}
		Intent intent = new Intent(mActivity, DetailActivity.class);
		intent.putExtra("cid", cid);
		intent.putExtra("id", res.id);
		startActivity(intent);
		mActivity.overridePendingTransition(R.anim.down_to_up, R.anim.unanimation);

	}

	/**
	 * Updates views for count labels and content pages; COUNT_RESULT is sent once from
	 * onActivityCreated and CONTENT_RESULT from OnSuccess.
	 */
	private Handler	searchreuslthandler	= new Handler() {
									public void handleMessage(Message msg) {
										switch (msg.what) {
										case COUNT_RESULT:
											if (countresult != null) {
												// Each label becomes name(count), so an article
												// count of 3 puts "(3)" after the daily tab's name.
												// A tab whose count is 0 is disabled and can't be
												// clicked.
												daily.setText(new StringBuilder(getString(R.string.search_daily)).append("(").append(countresult.article).append(")")
														.toString());
												map.setText(new StringBuilder(getString(R.string.home_content_map)).append("(").append(countresult.shop).append(")")
														.toString());
												master_menu.setText(new StringBuilder(getString(R.string.home_content_menu)).append("(").append(countresult.menu)
														.append(")").toString());
												if (countresult.article == 0) {
													daily.setEnabled(false);
												}
												if (countresult.shop == 0) {
													map.setEnabled(false);
												}
												if (countresult.menu == 0) {
													master_menu.setEnabled(false);
												}
											}
											break;
										case CONTENT_RESULT:
											// Stops the pull indicator before the rows are added.
											mlistview.onRefreshComplete();
											SearchContentResult contentresult = (SearchContentResult) msg.obj;
											if (contentresult != null) {
												// Rows are appended, not replaced, so pages
												// accumulate until doContent empties data on a tab
												// switch.
												for (int i = 0; i < contentresult.res.length; i++) {
													data.add(contentresult.res[i]);
												}
												// Types 1, 2 and 3 match kinds 1, 15 and 14 and tell
												// the adapter which kind the list holds.
												switch (cur_order) {
												case DAILY_CID:
													adapter.setType(1);
													break;
												case MAP_CID:
													adapter.setType(2);
													break;
												case MASTER_MENU_CID:
													adapter.setType(3);
													break;
												}
												adapter.notifyDataSetChanged();
											}
											break;

										}
									};
								};
}
