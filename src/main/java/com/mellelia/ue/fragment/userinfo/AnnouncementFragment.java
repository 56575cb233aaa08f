/*
 * Shows the announcement list in a pull-to-refresh list and opens link-type announcements in
 * DetailActivity. After the activity is created, views are bound, an empty list is attached to the
 * adapter, and an AnnouncementAsyncTask is started with this fragment as its result listener.
 * Pulling down starts the same task again. OnSuccess parses the JSON reply; on an accepted result
 * code it posts the reply to announcementHandler, which replaces the list contents, and other
 * codes go to mHandler. The adapter, the handler and the click handler all share the one data
 * list.
 */
package com.mellelia.ue.fragment.userinfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.activity.DetailActivity;
import com.mellelia.ue.adapter.AnnouncementAdapter;
import com.mellelia.ue.entity.AnnouncementResult;
import com.mellelia.ue.entity.AnnouncementResult.Res;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.fragment.main.HomeFragment;
import com.mellelia.ue.task.AnnouncementAsyncTask;
import com.mellelia.ue.task.BaseAsyncTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**公告界面
 */
@SuppressLint("HandlerLeak")
public class AnnouncementFragment extends BaseFragment implements
		OnRefreshListener<ListView>,OnItemClickListener {
	
	private TextView titlebar_text;
	private ImageView titlebar_back;
	private TextView back_text;
	private PullToRefreshListView mListView;
	/**
	 * Message code used only between OnSuccess and announcementHandler to mark a parsed
	 * announcement reply.
	 */
	private final int DATA_RESULT=100;
	
	//适配器
	private AnnouncementAdapter adapter;
	//数据源
	private ArrayList<Res> data;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.announcement, container,false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initView();
		initData();
		// Order matters: initView must bind mListView before initData sets its adapter, and data
		// must exist before any reply reaches the handler.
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
		// Back always returns to the home fragment, with the two zero arguments passed through as
		// given.
		mActivity.show_fragment(MainApplication.getFragmentEntity(HomeFragment.class.getName()), 0X00, 0X00);
	}

	@Override
	public void OnSuccess(BaseAsyncTask task, String result) {
		if(task instanceof AnnouncementAsyncTask){
			AnnouncementResult announcementResult=mActivity.gson.fromJson(result, AnnouncementResult.class);
			// A null return from CheckResultCode is the only case treated as success.
			if(MainApplication.CheckResultCode(mActivity, announcementResult.code)==null){
				Message msg=announcementHandler.obtainMessage();
				msg.what=DATA_RESULT;
				msg.obj=announcementResult;
				announcementHandler.sendMessage(msg);
			}else{
				// The error path hands mHandler message ERROR_MESSAGE, with the result code in arg2 and the
				// list view wrapped in an array in obj. Only the success path goes to
				// announcementHandler.
				PullToRefreshListView [] listview={mListView};
				Message msg=mHandler.obtainMessage();
				msg.arg2=announcementResult.code;
				msg.obj=listview;
				msg.what=ERROR_MESSAGE;
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void OnFailed(BaseAsyncTask task, String result) {
		
	}

	@Override
	public void onClick(View v) {
		if(v==back_text){
			onBackPress();
		}
	}

	@Override
	protected void initView() {
		titlebar_text=(TextView) this.getView().findViewById(R.id.titlebar_text);
		titlebar_back=(ImageView) this.getView().findViewById(R.id.titlebar_leftslidebtn);
		back_text=(TextView) this.getView().findViewById(R.id.titlebar_leftslidetext);
		mListView=(PullToRefreshListView) this.getView().findViewById(R.id.announcement_listview);
		
		titlebar_text.setText(R.string.userinfo_notice);
		back_text.setText(R.string.back);
		titlebar_back.setVisibility(View.GONE);
		back_text.setVisibility(View.VISIBLE);
		
		back_text.setBackgroundResource(R.drawable.back_btn_selector);
		// Only pull-down is enabled, so onRefresh always means reload from the start rather than
		// fetch more.
		mListView.setMode(Mode.PULL_FROM_START);
		
		back_text.setOnClickListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
	}

	private void initData() {
		data=new ArrayList<Res>();
		
		adapter=new AnnouncementAdapter(mActivity, data);
		mListView.setAdapter(adapter);
	}
	private void getData(){
		AnnouncementAsyncTask announcementTask=new AnnouncementAsyncTask(mActivity);
		announcementTask.setResultListener(this);
		// The empty string is the single argument the task receives; the reply arrives through
		// OnSuccess because this fragment is its listener.
		announcementTask.execute("");
		
	}

	@Override
	public void onHide() {
	}
	
	@Override
	public void delete_show() {
		
		
	}

	@Override
	public void onShow() {
		mActivity.needBack=true;
	}
	
	//数据结果的处理
		private Handler announcementHandler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DATA_RESULT:
					//公告
					AnnouncementResult result=(AnnouncementResult) msg.obj;//得到返回的数据结果
					// The refresh indicator is stopped first, so it ends even when the reply
					// carries no entries.
					mListView.onRefreshComplete();
					// Each reply replaces the whole list rather than appending; a reply with 3
					// entries after one with 5 leaves 3 rows.
					data.clear();//清空之前的数据
					if(result!=null){
						for (int i = 0; i < result.res.length; i++) {
							data.add(result.res[i]);
						}
						adapter.notifyDataSetChanged();
					}
					break;
				}
			}
			
		};
		
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			getData();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// List positions run one ahead of data indices: position 1 maps to data index 0.
			Res res=data.get(position-1);
			// Only type 2 opens a page; a click on any other type does nothing. The url comes from
			// extcontent, the category id is fixed at 13 and the share text is left empty.
			if(res.type==2){//链接跳转类型
				Intent intent=new Intent(mActivity,DetailActivity.class);
				intent.putExtra("url", res.extcontent);
				intent.putExtra("cid", 13);
				intent.putExtra("id", res.id);
				intent.putExtra("share_title", res.title);
				intent.putExtra("share_content", "");
				startActivity(intent);
				mActivity.overridePendingTransition(R.anim.down_to_up, R.anim.unanimation);
			}
		}
}
