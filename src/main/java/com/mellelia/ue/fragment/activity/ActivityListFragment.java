/*
 * Shows a paged list of activities that can be pulled down to reload from page one or pulled up to
 * load the next page. onActivityCreated resets cur_page, binds the views, attaches an empty
 * adapter over data and requests the first page. Each ActivityAsyncTask result arrives in
 * OnSuccess as JSON and is parsed with the host's gson. It then goes either to activityhandler,
 * which appends its items to data, or to the base mHandler as ERROR_MESSAGE, which stops the
 * refresh and shows a toast. cur_page and data are shared by the refresh callbacks and the
 * handler, and tapping an item opens DetailActivity.
 */
package com.mellelia.ue.fragment.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.mellelia.ue.adapter.ActivityAdapter;
import com.mellelia.ue.entity.ActivityResult;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.fragment.main.HomeFragment;
import com.mellelia.ue.task.ActivityAsyncTask;
import com.mellelia.ue.task.BaseAsyncTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class ActivityListFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>,AdapterView.OnItemClickListener {

	private TextView titlebar_text;
	private ImageView titlebar_back;
	private TextView back_text;
	private PullToRefreshListView mListView;
	private ArrayList<ActivityResult.Res> data;
	private ActivityAdapter adapter;
	/**
	 * Only sent to activityhandler, so sharing the value 100 with BaseFragment.LOGIN_SUCCESS does
	 * not matter.
	 */
	private final int DATA_RESULT = 100;
	private int cur_page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity.setTitlebar(true);
		cur_page = 1;
		initView();
		initData();
		getData();
	}

	@Override
	public void onResume() {
		super.onResume();
		mActivity.setTitlebar(true);
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(mActivity);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(mActivity);
	}

	@Override
	public void OnSuccess(BaseAsyncTask task, String result) {
		if (task instanceof ActivityAsyncTask) {
			ActivityResult activityresult = mActivity.gson.fromJson(result,
					ActivityResult.class);
			// A null message from CheckResultCode is treated as success; any returned text means
			// an error code.
			if (MainApplication.CheckResultCode(mActivity, activityresult.code) == null) {
				Message msg = activityhandler.obtainMessage();
				msg.what = DATA_RESULT;
				msg.obj = activityresult;
				activityhandler.sendMessage(msg);
			} else {
				// The base ERROR_MESSAGE case expects an array of lists in msg.obj and the result
				// code in arg2.
				PullToRefreshListView[] listview={ mListView };
				Message msg = mHandler.obtainMessage();
				msg.arg2 = activityresult.code;
				msg.obj = listview;
				msg.what = ERROR_MESSAGE;
				mHandler.sendMessage(msg);
				// The page that failed is asked for again by the next pull-up.
				if (cur_page > 1) {
					// For example, a failed page 3 leaves cur_page at 2, and page 1 is never
					// lowered.
					cur_page--;
				}
			}
		}
	}

	@Override
	public void OnFailed(BaseAsyncTask task, String result) {
	}

	/**
	 * Always returns to HomeFragment rather than the host's last fragment, and leaves needBack
	 * unchanged.
	 */
	@Override
	public void onBackPress() {
		mActivity.show_fragment(
				MainApplication.getFragmentEntity(HomeFragment.class.getName()),
				0, 0);
	}

	@Override
	public void onClick(View v) {
		if (v == back_text) {
			onBackPress();
		}
	}

	@Override
	protected void initView() {
		titlebar_text = (TextView) getView().findViewById(R.id.titlebar_text);
		titlebar_back = (ImageView) getView().findViewById(
				R.id.titlebar_leftslidebtn);
		back_text = (TextView) getView().findViewById(R.id.titlebar_leftslidetext);
		mListView = (PullToRefreshListView) getView().findViewById(
				R.id.acitivyt_listview);
		titlebar_text.setText(R.string.activity_title);
		back_text.setText(R.string.back);
		titlebar_back.setVisibility(View.GONE);
		back_text.setVisibility(View.VISIBLE);
		back_text.setBackgroundResource(R.drawable.back_btn_selector);
		// BOTH makes the list call both onPullDownToRefresh and onPullUpToRefresh.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		back_text.setOnClickListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
	}

	private void initData() {
		data = new ArrayList<ActivityResult.Res>();
		adapter = new ActivityAdapter(mActivity, data);
		mListView.setAdapter(adapter);
	}

	private void getData() {
		ActivityAsyncTask actiivtytask = new ActivityAsyncTask(mActivity);
		actiivtytask.setResultListener(this);
		// The page number is sent as a string, for example "2" after one pull-up.
		actiivtytask.execute(cur_page+"");
	}

	@Override
	public void onHide() {

	}

	@Override
	public void onShow() {
		mActivity.needBack = true;
		mActivity.setTitlebar(true);
	}

	@Override
	public void delete_show() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions are one ahead of data, so tapping position 1 reads data.get(0).
		ActivityResult.Res res = data.get(position-1);
		Intent intent = new Intent(mActivity,DetailActivity.class);
		intent.putExtra("url", res.hdurl);
		intent.putExtra("cid", 13);
		intent.putExtra("id", res.id);
		intent.putExtra("share_pic", res.pic);
		intent.putExtra("share_title", res.title);
		intent.putExtra("share_content", res.trends);
		startActivity(intent);
		mActivity.overridePendingTransition(R.anim.down_to_up, R.anim.unanimation);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The list is emptied before the request, so it stays blank until page 1 arrives.
		cur_page = 1;
		data.clear();
		adapter.notifyDataSetChanged();
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// cur_page is raised before the request; an error response takes it back.
		cur_page++;
		getData();
	}
	
	private Handler activityhandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case DATA_RESULT:
				ActivityResult result = (ActivityResult) msg.obj;
				// The spinner is stopped before the null check, so a null result still ends the
				// refresh.
				mListView.onRefreshComplete();
				if(result!=null){
					// Items are appended in arrival order, so each page adds to the end of what
					// earlier pages loaded.
					for (int i = 0; i < result.res.length; i++) {
						data.add(result.res[i]);
					}
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};

}
