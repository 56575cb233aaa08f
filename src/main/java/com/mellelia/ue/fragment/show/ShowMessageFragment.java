/*
 * Lists the user's show messages in a pull-to-refresh list, loaded one page at a time. Tapping a
 * row opens ShowDetailFragment for that row's sid. initView sets up the list, initData binds the
 * shared data list to the adapter, and getData requests cur_page. OnSuccess hands each reply to
 * showmessage_handler, which appends the items to data and records maxtime. Pulling at the end of
 * the list moves to the next page. deleteMessage sends the stored maxtime. Back opens a dialog
 * instead of leaving the screen.
 */
package com.mellelia.ue.fragment.show;

import android.annotation.SuppressLint;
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

import com.mellelia.ue.activity.MainActivity;
import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.adapter.ShowMessageAdapter;
import com.mellelia.ue.entity.ShowCommentResult;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.task.BaseAsyncTask;
import com.mellelia.ue.task.ShowDeleteMessageAsyncTask;
import com.mellelia.ue.task.ShowMessageAsyncTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 共享秀评论
 */
@SuppressLint("HandlerLeak") 
public class ShowMessageFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener{

	private ImageView titlebar_back; 
	private TextView titlebar_text, back_text;
	private PullToRefreshListView mlistview;
	
	/**
	 * Used only by showmessage_handler; errors go to mHandler with ERROR_MESSAGE.
	 */
	private final int DATA_RESULT = 100;
	/**
	 * Pages are numbered from 1; a pull-down resets this to 1.
	 */
	private int cur_page = 1;
	/**
	 * Holds the maxaddtime of the latest successful reply and stays 0 before the first one;
	 * deleteMessage sends it as a string.
	 */
	private long maxtime;
	/**
	 * The adapter shares this list, so any change must be followed by notifyDataSetChanged.
	 */
	private ArrayList<ShowCommentResult.Res> data;
	private ShowMessageAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.show_message, container,false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity.setTitlebar(true);
		initView();
		// initData must run before getData so the list and adapter exist when the first reply is
		// handled.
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
	
	/**
	 * 删除评论
	 */
	public void deleteMessage(){
		ShowDeleteMessageAsyncTask task = new ShowDeleteMessageAsyncTask(mActivity);
		task.setResultListener(this);
		task.setNeedLoading(false);
		task.execute(String.valueOf(this.maxtime));
	}
	
	@Override
	public void onBackPress() {
		// Back opens the CLEARE_ALL_SHOW_MESSAGE dialog in the activity instead of changing
		// fragment.
		mActivity.showDialog(MainActivity.CLEARE_ALL_SHOW_MESSAGE);
	}
	
	@Override
	public void OnSuccess(BaseAsyncTask task, String result) {
		if (task instanceof ShowMessageAsyncTask) {
			ShowCommentResult res = mActivity.gson.fromJson(result, ShowCommentResult.class);
    		if(MainApplication.CheckResultCode(mActivity, res.code) == null){
    			Message msg = showmessage_handler.obtainMessage();
    			msg.what = DATA_RESULT;
    			msg.obj = res;
    			showmessage_handler.sendMessage(msg);
    		} else {
    			// The list view goes along in a one-element array in obj, with the code in arg2
    			// and what = ERROR_MESSAGE. The next pull-up asks for the failed page again.
    			if (cur_page > 1)
    				cur_page--;
    			PullToRefreshListView[] listview = {mlistview};
    			Message msg = mHandler.obtainMessage();
    			msg.arg2 = res.code;
    			msg.what = ERROR_MESSAGE;
    			msg.obj = listview;
    			mHandler.sendMessage(msg);
    		}
		}
	}
	
	@Override
	public void OnFailed(BaseAsyncTask task, String result) {
		
	}
	
	@Override
	public void delete_show() {
		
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
		titlebar_back = (ImageView) getView().findViewById(R.id.titlebar_leftslidebtn);
		back_text = (TextView)getView().findViewById(R.id.titlebar_leftslidetext);
		mlistview = (PullToRefreshListView) getView().findViewById(R.id.show_message_listview);
		
		titlebar_text.setText(R.string.show_message_title);
		back_text.setText(R.string.back);
		titlebar_back.setVisibility(View.GONE);
		back_text.setVisibility(View.VISIBLE);
		back_text.setBackgroundResource(R.drawable.back_btn_selector);
		// With PULL_FROM_END only the pull at the bottom of the list is enabled, and it calls
		// onPullUpToRefresh.
		mlistview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mlistview.setOnRefreshListener(this);
		mlistview.setOnItemClickListener(this);
		back_text.setOnClickListener(this);
	}

	private void initData() {
		data = new ArrayList<ShowCommentResult.Res>();
		adapter = new ShowMessageAdapter(this, data);
		mlistview.setAdapter(adapter);
	}
	
	private void getData() {
		ShowMessageAsyncTask task = new ShowMessageAsyncTask(mActivity);
		task.setResultListener(this);
		task.execute(String.valueOf(cur_page));
	}
	
	@Override
	public void onHide() {
		
	}
	@Override
	public void onShow() {
		// Unlike the detail screen, this one does not fetch again when shown; the list keeps what
		// it had.
		mActivity.needBack = true;
		mActivity.setTitlebar(true);
	}
	
	@SuppressLint("HandlerLeak") 
	private Handler showmessage_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_RESULT:
				// The refresh indicator is stopped before the reply is checked, so it stops even
				// when the page is empty.
				mlistview.onRefreshComplete();
				ShowCommentResult result = (ShowCommentResult) msg.obj;
				if (result != null) {
					// maxtime is overwritten by every successful page, including later ones.
					maxtime = result.maxaddtime;
					if (result.res != null && result.res.length > 0) {
						for (int i = 0; i < result.res.length; i++) {
							data.add(result.res[i]);
						}
						adapter.notifyDataSetChanged();
					}
				}
				break;
			
			}
		};
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page number is reset and the list cleared and redrawn before the new request, so the
		// old rows disappear at once.
		cur_page = 1;
		data.clear();
		adapter.notifyDataSetChanged();
		getData();
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page number moves forward before the request. For example, going from page 2 asks
		// for page 3, and if that fails OnSuccess sets it back to 2.
		cur_page += 1;
		getData();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The pull-to-refresh list puts a header row at position 0, so position 1 is data.get(0).
		ShowCommentResult.Res res = data.get(position-1);
		Bundle b = new Bundle();
		b.putString("id",res.sid);
		// tempBundle is replaced by a bundle that holds only "id", set to the message's sid, which
		// ShowDetailFragment reads when its activity is created.
		mActivity.tempBundle  = b; 
		mActivity.change_fragment(MainApplication.getFragmentEntity(ShowDetailFragment.class.getName()), false, false, false, true, 0, 0);
		mActivity.needBack = true;
		
	}

}
