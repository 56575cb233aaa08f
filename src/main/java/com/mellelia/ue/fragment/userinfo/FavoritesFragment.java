/*
 * Lists the user's saved items of one category (daily, map or menu, picked by the "type" value in
 * the activity's tempBundle), pages through them, and lets the user mark items and un-save them.
 * Pull-down restarts at page 1 and pull-up fetches the next page, both through getData, which
 * starts the task for that category with this fragment as listener. OnSuccess parses each reply
 * and posts accepted ones to favoriteshandler, which either appends a page or removes un-saved
 * rows; other codes go to mHandler. Edit mode, toggled by the title-bar button, turns off pulling
 * and lets taps mark rows. The delete button joins the marked ids into delete_ids, which
 * delete_collection sends and the handler later uses to drop rows.
 */
package com.mellelia.ue.fragment.userinfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.activity.DetailActivity;
import com.mellelia.ue.activity.MainActivity;
import com.mellelia.ue.adapter.SearchResultAdapter;
import com.mellelia.ue.entity.BaseResult;
import com.mellelia.ue.entity.SearchContentResult;
import com.mellelia.ue.entity.SearchContentResult.Res;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.fragment.main.HomeFragment;
import com.mellelia.ue.task.BaseAsyncTask;
import com.mellelia.ue.task.DailyCollectionAsyncTask;
import com.mellelia.ue.task.MapCollectionAsyncTask;
import com.mellelia.ue.task.MasterMenuCollectionAsyncTask;
import com.mellelia.ue.task.UnCollectionAsnycTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class FavoritesFragment extends BaseFragment implements
		OnRefreshListener2<ListView>,OnItemClickListener {
	
	private TextView titlebar_text;
	private ImageView titlebar_back;
	private TextView edit_text;
	private TextView back_text;
	private PullToRefreshListView mListView;
	private final int DATA_RESULT=100;
	private final int UNCOLLECTION_RESULT=101;
	/**
	 * Page number of the latest request: it starts at 1, rises on each pull-up, resets on
	 * pull-down and steps back after a rejected page.
	 */
	private int cur_page=1;
	
	//适配器
	private SearchResultAdapter adapter;
	//数据源
	private ArrayList<SearchContentResult.Res> data;
	
	/**
	 * Category from tempBundle: 1 daily, 2 map, 3 menu. Any other value leaves the title text
	 * unset and makes getData start no task.
	 */
	private int category_type;
	/**
	 * True while rows can be marked for deletion; pulling is disabled for that whole time.
	 */
	private boolean isEdit;
	private TextView delete;
	/**
	 * Category id sent with un-save requests and detail intents. getData sets it to 1, 15 or 14
	 * for types 1, 2 and 3, and it stays 0 until getData matches a type.
	 */
	private int cid;
	private LinearLayout delete_divider;
	/**
	 * Comma-separated fid values of the marked rows. The delete click builds it, deleteCollection
	 * sends it, and the handler reads it again to remove rows before setting it to null.
	 */
	private String delete_ids;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		return inflater.inflate(R.layout.favorites, container,false);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Must be read before initView and getData, since both switch on it.
		category_type=mActivity.tempBundle.getInt("type");
		cur_page=1;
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
		// In edit mode, back only leaves edit mode, the same as pressing the finish button;
		// navigation happens on the next back press.
		if(isEdit){
			onClick(edit_text);
		}else{
			//刷新主页
			MainApplication.needRefrshMain=true;
			mActivity.show_fragment(MainApplication.getFragmentEntity(HomeFragment.class.getName()), 0X00, 0X00);
		}
	}

	@Override
	public void OnSuccess(BaseAsyncTask task, String result) {
		if(task instanceof DailyCollectionAsyncTask || task instanceof MapCollectionAsyncTask
				||task instanceof MasterMenuCollectionAsyncTask){
			SearchContentResult res=mActivity.gson.fromJson(result, SearchContentResult.class);
			if(MainApplication.CheckResultCode(mActivity, res.code)==null){
				Message msg=favoriteshandler.obtainMessage();
				msg.what=DATA_RESULT;
				msg.obj=res;
				favoriteshandler.sendMessage(msg);
			}else{
				// Error codes go to mHandler as message ERROR_MESSAGE, with the code in arg2 and the list
				// view, wrapped in an array, in obj. The un-collect error path below sends no list
				// view. The next pull-up asks for the failed page again.
				if(cur_page>1)
					cur_page--;
				PullToRefreshListView [] listview={mListView};
				Message msg=mHandler.obtainMessage();
				msg.arg2=res.code;
				msg.obj=listview;
				msg.what=ERROR_MESSAGE;
				mHandler.sendMessage(msg);
			}
		}else if(task instanceof UnCollectionAsnycTask){
			BaseResult res=mActivity.gson.fromJson(result, BaseResult.class);
			if(MainApplication.CheckResultCode(mActivity, res.code)==null){
				favoriteshandler.sendEmptyMessage(UNCOLLECTION_RESULT);
			}else{
				Message msg=mHandler.obtainMessage();
				msg.arg2=res.code;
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
		}else if(v==edit_text){
			if(!isEdit){//按下了编辑键
				isEdit=true;
				// With pulling disabled, a refresh cannot clear the list or add a page while marks
				// are being made.
				mListView.setMode(Mode.DISABLED);
				adapter.setShow_delete(true);
				edit_text.setText(R.string.finish);
				edit_text.setTextColor(getResources().getColor(R.color.white));
				edit_text.setBackgroundResource(R.drawable.recognized_selector);
				delete.setVisibility(View.VISIBLE);
				delete_divider.setVisibility(View.VISIBLE);
			}else{//按下了完成键
				isEdit=false;
				mListView.setMode(Mode.BOTH);
				adapter.setShow_delete(false);
				edit_text.setText(R.string.userinfo_edit);
				edit_text.setTextColor(getResources().getColor(R.color.home_item_content_text_color));
				edit_text.setBackgroundResource(R.drawable.unrecognized_selector);
				delete.setVisibility(View.GONE);
				delete_divider.setVisibility(View.GONE);
				// Leaving edit mode clears every mark, so marks never carry into the next edit
				// session.
				reset();
			}
			adapter.notifyDataSetChanged();
		}else if(v==delete){
			delete_ids="";
			// Marked rows with fid 7 and 9 give "7,9," here, and the trailing comma is cut below
			// to leave "7,9".
			for(Res res:data){
				if(res.isDelete()){
					delete_ids+=res.fid+",";
				}
			}
			// An empty string means no row was marked, so a toast is shown instead of the confirm
			// dialog.
			if(delete_ids.length()>1){
				delete_ids=delete_ids.substring(0,delete_ids.length()-1);
				// No delete request is sent here; it waits for delete_collection.
				mActivity.showDialog(MainActivity.DELETE_COLLECTION_DIALLOG);
			}else{
				mActivity.mToast.setText(R.string.delete_empty).show();
			}
			
		}
	}
	/**
	 * Leaves edit mode first, which clears the marks but keeps the delete_ids string already
	 * built, then sends the un-save request; a prior delete click must have filled delete_ids.
	 */
	public void delete_collection(){
		onClick(edit_text);
		deleteCollection();
	}
	public void reset(){
		for(Res res:data){
			res.setDelete(false);
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	protected void initView() {
		titlebar_text=(TextView) this.getView().findViewById(R.id.titlebar_text);
		titlebar_back=(ImageView) this.getView().findViewById(R.id.titlebar_leftslidebtn);
		back_text=(TextView) this.getView().findViewById(R.id.titlebar_leftslidetext);
		mListView=(PullToRefreshListView) this.getView().findViewById(R.id.favorite_listview);
		edit_text=(TextView)this.getView().findViewById(R.id.titlebar_rightslidebtn);
		delete=(TextView) this.getView().findViewById(R.id.favorite_delete);
		delete_divider=(LinearLayout) this.getView().findViewById(R.id.favorite_delte_divider);
		
		back_text.setText(R.string.back);
		titlebar_back.setVisibility(View.GONE);
		back_text.setVisibility(View.VISIBLE);
		
		back_text.setBackgroundResource(R.drawable.back_btn_selector);
		mListView.setMode(Mode.BOTH);
		
		edit_text.setText(R.string.userinfo_edit);
		// Converts 42 by 27.5 dp to pixels; at a density of 2.0 this gives 84 by 55 px, cast to
		// int.
		edit_text.getLayoutParams().width=(int)TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 42, this.getResources().getDisplayMetrics());
		edit_text.getLayoutParams().height=(int)TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 27.5f, this.getResources().getDisplayMetrics());
		Drawable drawable=getResources().getDrawable(R.drawable.favorites_title_icon);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		titlebar_text.setCompoundDrawables(drawable, null, null, null);
		titlebar_text.setCompoundDrawablePadding((int)TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 6, this.getResources().getDisplayMetrics()));
		
		switch (category_type) {
		case 1:
			titlebar_text.setText(R.string.search_daily);
			break;
		case 2:
			titlebar_text.setText(R.string.home_content_map);
			break;
		case 3:
			titlebar_text.setText(R.string.home_content_menu);
			break;
		}
		edit_text.setOnClickListener(this);
		back_text.setOnClickListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		delete.setOnClickListener(this);
	}

	private void initData() {
		data=new ArrayList<SearchContentResult.Res>();
		
		adapter=new SearchResultAdapter(mActivity, data);
		adapter.setCollection(true);
		mListView.setAdapter(adapter);
	}
	private void getData(){
		switch (category_type) {
		case 1:
			cid=1;
			DailyCollectionAsyncTask daily_task=new DailyCollectionAsyncTask(mActivity);
			daily_task.setResultListener(this);
			daily_task.execute(String.valueOf(cur_page));
			// The adapter type is set when the request starts and set again when the page arrives.
			adapter.setType(1);
			break;
		case 2:
			cid=15;
			MapCollectionAsyncTask map_task=new MapCollectionAsyncTask(mActivity);
			map_task.setResultListener(this);
			map_task.execute(String.valueOf(cur_page));
			adapter.setType(2);
			break;	
		case 3:
			cid=14;
			MasterMenuCollectionAsyncTask menu_task=new MasterMenuCollectionAsyncTask(mActivity);
			menu_task.setResultListener(this);
			menu_task.execute(String.valueOf(cur_page));
			adapter.setType(3);
			break;
		}
		
	}
	private void deleteCollection(){
		UnCollectionAsnycTask task=new UnCollectionAsnycTask(mActivity);
		task.setResultListener(this);
		// Passes the category id and the joined fid list as the task's two arguments.
		task.execute(String.valueOf(cid),delete_ids);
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
	private Handler favoriteshandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_RESULT:
				mListView.onRefreshComplete();
				SearchContentResult result=(SearchContentResult) msg.obj;//得到返回的数据结果
				if(result!=null){
					// Pages are appended here; only onPullDownToRefresh clears the list.
					for (int i = 0; i < result.res.length; i++) {
						data.add(result.res[i]);
					}
					adapter.setType(category_type);
					adapter.notifyDataSetChanged();
				}
				break;
			case UNCOLLECTION_RESULT:
				// For each id only the first row with that fid is removed, and the inner loop
				// stops right away, so the shift caused by the removal never affects the scan;
				// "7,9" removes one row with fid 7 and one with fid 9.
				String [] ids=delete_ids.split(",");
				for(String string:ids){
					for(int i=0;i<data.size();i++){
						if(data.get(i).fid.equals(string)){
							data.remove(i);
							break;
						}
					}
				}
				adapter.notifyDataSetChanged();
				delete_ids=null;
				break;
			}
		}
		
	};
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The list is cleared and the adapter notified before the request, so page 1 is not
		// appended after old rows.
		data.clear();
		adapter.notifyDataSetChanged();
		cur_page=1;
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
		// List positions run one ahead of data indices: position 1 maps to data index 0.
		SearchContentResult.Res res=data.get(position-1);
		// In edit mode a tap toggles the row's mark; otherwise it opens the detail screen with cid
		// and the row's sid.
		if(isEdit){
			if(res.isDelete()){
				res.setDelete(false);
			}else{
				res.setDelete(true);
			}
			adapter.notifyDataSetChanged();
		}else{
			Intent intent = new Intent(mActivity,DetailActivity.class);
			intent.putExtra("cid", cid);
			intent.putExtra("id", res.sid);
			startActivity(intent);
			mActivity.overridePendingTransition(R.anim.down_to_up, R.anim.unanimation);
		}
	}
}
