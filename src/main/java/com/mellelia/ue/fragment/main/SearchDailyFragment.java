/*
 * Lists search results for a keyword and category id taken from the activity's tempBundle, twenty
 * per page. The first page is requested when the activity is created, and each pull-up at the end
 * of the list requests the next one; both go through getContent. OnSuccess parses the JSON and, on
 * a good result code, hands it as a CONTENT_RESULT message to searchreuslthandler. That handler
 * stops the refresh indicator, updates the title count and appends the rows. Tapping a row opens
 * DetailActivity for that item.
 */
package com.mellelia.ue.fragment.main;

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
import com.mellelia.ue.adapter.SearchResultAdapter;
import com.mellelia.ue.entity.SearchContentResult;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.task.BaseAsyncTask;
import com.mellelia.ue.task.SearchContentAsyncTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class SearchDailyFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener<ListView>,AdapterView.OnItemClickListener {
	private TextView titlebar_text;
	private ImageView titlebar_back;
	private TextView back_text;

	/**
	 * Backing list shared with the adapter; rows are only appended, so it holds every page loaded
	 * so far.
	 */
	private ArrayList<SearchContentResult.Res> data;
	private SearchResultAdapter adapter;
	private PullToRefreshListView mListView;
	private String keyword;

	private final int CONTENT_RESULT=101;
	/**
	 * Kept as a string because every task argument is passed as a string.
	 */
	private final String PAGE_SIZE="20";
	/**
	 * Pages start at 1. onRefresh increments this before each further request, and a failed
	 * request takes it back.
	 */
	private int cur_page=1;
	private int cid;
	/**
	 * Total reported by the server, shown in the title; it is 0 until the first response.
	 */
	private int count=0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.searchdaily, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read before initView, which puts the keyword in the title; initData must follow initView
		// because it needs the list view, and must come before getContent so the list exists when
		// results arrive.
		keyword=mActivity.tempBundle.getString("keyword");
		cid=mActivity.tempBundle.getInt("cid");
		initView();
		initData();
		getContent();
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart(this.getClass().getSimpleName()); 
		MobclickAgent.onResume(mActivity);
		super.onResume();
	}	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(mActivity);
	}
	private void getContent(){
		SearchContentAsyncTask task=new SearchContentAsyncTask(mActivity);
		task.setResultListener(this);
		// Arguments are keyword, category id, page, page size and a fixed "2"; e.g. the second
		// pull-up sends page 3 with size 20.
		task.execute(keyword,String.valueOf(cid),String.valueOf(cur_page),PAGE_SIZE,"2");
	}
	@Override
	public void OnSuccess(BaseAsyncTask task, String result) throws Exception {
		if(task instanceof SearchContentAsyncTask){
			SearchContentResult contentresult=mActivity.gson.fromJson(result, SearchContentResult.class);
			// On a null from CheckResultCode the result is handed to searchreuslthandler as a
			// CONTENT_RESULT message.
			if(MainApplication.CheckResultCode(mActivity, contentresult.code)==null){
				Message msg=searchreuslthandler.obtainMessage();
				msg.what=CONTENT_RESULT;
				msg.obj=contentresult;
				searchreuslthandler.sendMessage(msg);
			}else{
				// The list view is wrapped in an array as msg.obj, with the error code in arg2,
				// for the shared mHandler.
				PullToRefreshListView[] listview={mListView};
				Message msg=mHandler.obtainMessage();
				msg.arg2=contentresult.code;
				msg.obj=listview;
				msg.what=ERROR_MESSAGE;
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
		// Only the text back button is wired; the image back button is hidden in initView.
		if(v==back_text){
			onBackPress();
		}
	}
	@Override
	protected void initView() {
		titlebar_text=(TextView)getView().findViewById(R.id.titlebar_text);
		titlebar_back=(ImageView)getView().findViewById(R.id.titlebar_leftslidebtn);
		back_text=(TextView)getView().findViewById(R.id.titlebar_leftslidetext);
		mListView=(PullToRefreshListView)getView().findViewById(R.id.searchdaily_listview);
		
		// Shows the keyword with a count of 0 until the first response updates it.
		titlebar_text.setText(keyword+"-搜索结果"+"("+count+")");
		back_text.setText(R.string.back);
		titlebar_back.setVisibility(View.GONE);
		back_text.setVisibility(View.VISIBLE);
		back_text.setBackgroundResource(R.drawable.back_btn_selector);
		// Only pulling up past the last row triggers onRefresh, so the gesture loads more rows
		// rather than reloading.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
		back_text.setOnClickListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void delete_show() {
		
	}

	@Override
	public void onHide() {
		
	}

	@Override
	public void onShow() {
		
	}


	private Handler searchreuslthandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CONTENT_RESULT:
				// Stops the loading indicator before any rows are added, whether or not rows
				// arrived.
				mListView.onRefreshComplete();
				SearchContentResult contentresult=(SearchContentResult)msg.obj;
				if(contentresult!=null){
					// The title shows the server's total, not the number of rows loaded; e.g. a
					// total of 57 after one page reads (57) while 20 rows are shown.
					count=contentresult.total;
					titlebar_text.setText(keyword+"-搜索结果"+"("+count+")");
					for(int i=0;i<contentresult.res.length;i++){
						data.add(contentresult.res[i]);
						// item layout depends on the searched category
						switch (cid) {
						case 1:
							adapter.setType(1);
							break;
						case 15:
							adapter.setType(2);
							break;
						case 14:
							adapter.setType(3);
							break;
						default:
							break;
						}
						// The adapter is notified once for each appended row, inside the loop.
						adapter.notifyDataSetChanged();
					}
				}
				break;

			default:
				break;
			}
		};
	};

	private void initData() {
		data=new ArrayList<SearchContentResult.Res>();
		adapter=new SearchResultAdapter(mActivity, data);
		mListView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 is the pull-to-refresh list's header
		SearchContentResult.Res res=data.get(position-1);
		// DetailActivity receives the category and the item's id; the transition uses the
		// down_to_up animation.
		Intent intent=new Intent(mActivity,DetailActivity.class);
		intent.putExtra("cid", cid);
		intent.putExtra("id", res.id);
		startActivity(intent);
		mActivity.overridePendingTransition(R.anim.down_to_up, R.anim.unanimation);
	}
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		cur_page++;
		getContent();
	}
}
