/*
 * Shows a paged list of the users who praised one item, with the item id and praise count read
 * from the activity's tempBundle at creation. onActivityCreated wires the views, binds an empty
 * list to the adapter and requests page 1 with ShowPraiseAsyncTask. OnSuccess parses the JSON and
 * sends good results to showpraisehandler, which appends the rows. Pulling down clears the list
 * and reloads page 1, and pulling up asks for the next page. Tapping a row opens a user-info
 * fragment, or asks the user to log in first.
 */
package com.mellelia.ue.fragment.show;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.adapter.ShowPraiseAdapter;
import com.mellelia.ue.entity.FragmentEntity;
import com.mellelia.ue.entity.ShowPraiseResult;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.fragment.userinfo.UserinfoFragment;
import com.mellelia.ue.task.BaseAsyncTask;
import com.mellelia.ue.task.ShowPraiseAsyncTask;
import com.mellelia.ue.util.AppInforUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class ShowPraiseFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	private TextView titlebar_text, back_text;
	private ImageView titlebar_back;
	private PullToRefreshListView mlistview;
	private ShowPraiseAdapter adapter;
	private ArrayList<ShowPraiseResult.Res> data;
	/**
	 * The page number is 1-based. Pull-up raises it before the request, and a failed response
	 * lowers it again.
	 */
	private int cur_page = 1;
	private final int DATA_RESULT = 100;
	private String id;
	private int count;
	/**
	 * This is captured when the fragment is created, so Back returns to whichever fragment opened
	 * this one.
	 */
	private FragmentEntity lastfragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.show_praise, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity.setTitlebar(true);
		id = mActivity.tempBundle.getString("id");
		count = mActivity.tempBundle.getInt("count");
		lastfragment = mActivity.last_fragment;
		cur_page = 1;
		initView();
		initData();
		getData();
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
		mActivity.show_fragment(lastfragment, 0, 0);
	}

	@Override
	public void OnSuccess(BaseAsyncTask task, String result) {
		if (task instanceof ShowPraiseAsyncTask) {
			ShowPraiseResult res = mActivity.gson.fromJson(result,
					ShowPraiseResult.class);
			// A null from CheckResultCode is taken as success.
			if (MainApplication.CheckResultCode(mActivity, res.code) == null) {
				// 成功
				Message msg = showpraisehandler.obtainMessage();
				msg.what = DATA_RESULT;
				msg.obj = res;
				showpraisehandler.sendMessage(msg);
			} else {
				// 失败: the next pull asks for the failed page again
				if (cur_page > 1)
					cur_page--;
				Message msg = mHandler.obtainMessage();
				msg.arg2 = res.code;
				// Message ERROR_MESSAGE with the server code in arg2 sends the failure to the shared
				// handler; the list view goes along in obj.
				msg.obj = new PullToRefreshListView[] { mlistview };
				msg.what = ERROR_MESSAGE;
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void OnFailed(BaseAsyncTask task, String result) {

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
		back_text = (TextView) getView().findViewById(
				R.id.titlebar_leftslidetext);
		mlistview = (PullToRefreshListView) getView().findViewById(
				R.id.show_praise_listview);
		mlistview.setMode(PullToRefreshBase.Mode.BOTH);
		titlebar_text.setText(getString(R.string.show_praise_title) + "（"
				+ count + "）");
		back_text.setText(R.string.back);
		titlebar_back.setVisibility(View.GONE);
		back_text.setVisibility(View.VISIBLE);
		back_text.setBackgroundResource(R.drawable.back_btn_selector);
		back_text.setOnClickListener(this);
		mlistview.setOnRefreshListener(this);
		mlistview.setOnItemClickListener(this);
	}

	private void initData() {
		data = new ArrayList<ShowPraiseResult.Res>();
		adapter = new ShowPraiseAdapter(mActivity, data);
		mlistview.setAdapter(adapter);
	}

	private void getData() {
		ShowPraiseAsyncTask task = new ShowPraiseAsyncTask(mActivity);
		task.setResultListener(this);
		task.execute(cur_page + "", id);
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

	private Handler showpraisehandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_RESULT:
				// This ends the pull indicator first, so the spinner stops even when the result is
				// null.
				mlistview.onRefreshComplete();
				ShowPraiseResult result = (ShowPraiseResult) msg.obj;
				if (result != null) {
					// Rows are appended, not replaced. After pages 1 and 2 the list holds both, in
					// order.
					for (int i = 0; i < result.res.length; i++) {
						data.add(result.res[i]);
					}
					adapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Stale rows are cleared and shown as gone before page 1 is fetched again.
		data.clear();
		adapter.notifyDataSetChanged();
		cur_page = 1;
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		cur_page++;
		getData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// An empty stored uid means no user is logged in, so no profile is opened.
		if (TextUtils.isEmpty(AppInforUtil.getUID(mActivity))) {
			needLogin();
		} else {
			// The pull-to-refresh list has a header row at position 0. A tap on the first data row
			// arrives as position 1 and maps to data.get(0).
			ShowPraiseResult.Res res = data.get(position - 1);
			Bundle b = new Bundle();
			b.putString("uid", res.uid);
			// For the user's own row, tempBundle is set to null instead of a bundle holding the
			// uid.
			if (res.uid.equals(AppInforUtil.getUID(mActivity))) {
				mActivity.tempBundle = null;
			} else {
				mActivity.tempBundle = b;
			}
			// The current time is added to the fragment name, so each opened profile gets its own
			// FragmentEntity.
			mActivity.change_fragment(
					new FragmentEntity(UserinfoFragment.class.getName()
							+ System.currentTimeMillis(),
							new UserinfoFragment()), false, false, false, true,
					0, 0);
			mActivity.needBack = true;
		}
	}
}
