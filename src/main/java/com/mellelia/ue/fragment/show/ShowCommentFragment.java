/*
 * Shows the comments for one item, whose id is taken from tempBundle "id", as a paged
 * pull-to-refresh list, and lets a logged-in user post or delete comments. Each task reports to
 * OnSuccess, which parses the JSON result. On success it hands list changes to the private
 * showcommenthandler; on failure it passes the result code and the list view to the inherited
 * mHandler. Pulling down requests the next page and prepends it, while pulling up, or a successful
 * post, clears the list and reloads page 1. Back returns to the opening fragment with the id under
 * "sid", and tapping a comment opens its author's profile.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellelia.ue.activity.MainActivity;
import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.adapter.ShowCommentAdapter;
import com.mellelia.ue.entity.BaseResult;
import com.mellelia.ue.entity.FragmentEntity;
import com.mellelia.ue.entity.ShowCommentResult;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.fragment.userinfo.UserinfoFragment;
import com.mellelia.ue.task.BaseAsyncTask;
import com.mellelia.ue.task.ShowCommentAsyncTask;
import com.mellelia.ue.task.ShowDeleteCommentAsyncTask;
import com.mellelia.ue.task.ShowSubmitCommentAsyncTask;
import com.mellelia.ue.util.AppInforUtil;
import com.mellelia.ue.util.TextChangeUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class ShowCommentFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,AdapterView.OnItemClickListener{
	private TextView back_text,titlebar_text,submit;
	private EditText comment_edit;
	private ImageView titlebar_back;
	/**
	 * Holds the page number last requested. It starts at 1, is reset to 1 on every full reload and
	 * is stepped back when a page request fails.
	 */
	private int cur_page = 1;
	private String id,comment;
	private PullToRefreshListView mlistview;
	/**
	 * Set by deleteComment(res) and read both by deleteComment() and by the DELETE_RESULT case, so
	 * it must be set before a delete is sent.
	 */
	private ShowCommentResult.Res delete_item;
	private ArrayList<ShowCommentResult.Res> data;
	/**
	 * Captured once at creation, so back returns to the screen that opened the comments even if
	 * the activity's last_fragment changes later.
	 */
	private FragmentEntity lastfragment;
	private ShowCommentAdapter adapter;
	private final int DATA_RESULT = 100,DELETE_RESULT = 101,SUBMIT_SUCCESS = 102;
	private Handler showcommenthandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case DATA_RESULT:
				mlistview.onRefreshComplete();
				ShowCommentResult result = (ShowCommentResult)msg.obj;
				if(result!=null){
					// The server total goes in full-width parentheses; for example, a total of 12
					// gives the title text followed by "（12）".
					titlebar_text.setText(getString(R.string.show_comment_title) + "（" + result.total + "）");
					// each loaded page is inserted above the comments already shown
					for(int i = 0;i<result.res.length;i++){
						// Inserting each row at index 0 reverses the page: existing [A] plus a
						// page [x, y] becomes [y, x, A].
						data.add(0,result.res[i]);
					}
					adapter.notifyDataSetChanged();
					// Jumps to the position equal to the number of new rows, so the list lands
					// near where the new rows meet the old ones instead of at the top.
					mlistview.getRefreshableView().setSelection(result.res.length);
				}
				break;
			case DELETE_RESULT:
				// Removes the first entry in data that equals delete_item; the list is unchanged
				// if none matches.
				data.remove(delete_item);
				adapter.notifyDataSetChanged();
				break;
			case SUBMIT_SUCCESS:
				comment_edit.setText("");
				// After a post, the list is rebuilt from page 1 so the new comment appears in the
				// server's order.
				data.clear();
				adapter.notifyDataSetChanged();
				cur_page = 1;
				getData();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.show_comment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity.setTitlebar(true);
		// tempBundle must carry "id" before this fragment is shown; the same id is used for
		// loading, posting and going back.
		id = mActivity.tempBundle.getString("id");
		lastfragment = mActivity.last_fragment;
		cur_page = 1;
		initView();
		initData();
		getData();
	}
	
	@Override
	public void onResume() {
		mActivity.setTitlebar(true);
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
		// tempBundle is replaced, so the previous screen receives only "sid".
		Bundle b = new Bundle();
		b.putString("sid", id);
		mActivity.tempBundle = b;
		mActivity.show_fragment(lastfragment, 0, 0);
	}

	@Override
	public void OnSuccess(BaseAsyncTask task, String result) {
		if(task instanceof ShowCommentAsyncTask){
			ShowCommentResult res = mActivity.gson.fromJson(result, ShowCommentResult.class);
			if(MainApplication.CheckResultCode(mActivity, res.code) == null){
				Message msg = showcommenthandler.obtainMessage();
				msg.what = DATA_RESULT;
				msg.obj = res;
				showcommenthandler.sendMessage(msg);
			}else{
				// the next pull asks for the failed page again
				if(cur_page > 1)
					cur_page--;
				// The list view is wrapped in an array and sent as msg.obj together with the
				// result code for the inherited error handler.
				PullToRefreshListView[] listview = {mlistview};
				Message msg = mHandler.obtainMessage();
				msg.arg2 = res.code;
				msg.obj = listview;
				msg.what = ERROR_MESSAGE;
				mHandler.sendMessage(msg);
			}
		}else if(task instanceof ShowSubmitCommentAsyncTask){
			BaseResult res = mActivity.gson.fromJson(result, BaseResult.class);
			if(MainApplication.CheckResultCode(mActivity, res.code) == null){
				showcommenthandler.sendEmptyMessage(SUBMIT_SUCCESS);
			}else{
				PullToRefreshListView[] listview = {mlistview};
				Message msg = mHandler.obtainMessage();
				msg.arg2 = res.code;
				msg.obj = listview;
				msg.what = ERROR_MESSAGE;
				mHandler.sendMessage(msg);
			}
		}else if(task instanceof ShowDeleteCommentAsyncTask){
			BaseResult res = mActivity.gson.fromJson(result, BaseResult.class);
			if(MainApplication.CheckResultCode(mActivity, res.code) == null){
				showcommenthandler.sendEmptyMessage(DELETE_RESULT);
			}else{
				PullToRefreshListView[] listview = {mlistview};
				Message msg = mHandler.obtainMessage();
				msg.arg2 = res.code;
				msg.obj = listview;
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
		if(v == back_text){
			onBackPress();
		}else if(v == submit){
			// Without a stored UID, posting is refused and needLogin is called instead.
			if(TextUtils.isEmpty(AppInforUtil.getUID(mActivity))){
				needLogin();
			}else{
				if(checkComment()){
					submitComment();
				}
			}
		}
	}

	@Override
	protected void initView() {
		titlebar_text = (TextView)getView().findViewById(R.id.titlebar_text);
		titlebar_back = (ImageView)getView().findViewById(R.id.titlebar_leftslidebtn);
		back_text = (TextView)getView().findViewById(R.id.titlebar_leftslidetext);
		mlistview = (PullToRefreshListView)getView().findViewById(R.id.show_comment_listview);
		comment_edit = (EditText)getView().findViewById(R.id.show_comment_edit);
		submit = (TextView)getView().findViewById(R.id.show_comment_submit);
		
		// BOTH turns on the two pull directions, which are handled by onPullDownToRefresh and
		// onPullUpToRefresh below.
		mlistview.setMode(PullToRefreshBase.Mode.BOTH);
		titlebar_text.setText(R.string.show_comment_title);
		back_text.setText(R.string.back);
		titlebar_back.setVisibility(View.GONE);
		back_text.setVisibility(View.VISIBLE);
		back_text.setBackgroundResource(R.drawable.back_btn_selector);
		comment_edit.addTextChangedListener(TextChangeUtil.MyWatcher(comment_edit, null, true, false, null));
		back_text.setOnClickListener(this);
		mlistview.setOnRefreshListener(this);
		submit.setOnClickListener(this);
		mlistview.setOnItemClickListener(this);
	}
	private void initData(){
		data = new ArrayList<ShowCommentResult.Res>();
		// The adapter shares the same data list, so each handler change shows up once
		// notifyDataSetChanged is called.
		adapter = new ShowCommentAdapter(this,data);
		mlistview.setAdapter(adapter);
	}

	private void getData(){
		ShowCommentAsyncTask task = new ShowCommentAsyncTask(mActivity);
		task.setResultListener(this);
		task.execute(String.valueOf(cur_page),id);
	}
	private boolean checkComment(){
		boolean br = true;
		// The text is kept untrimmed; only the emptiness check trims, so leading and trailing
		// spaces are sent as typed.
		comment = comment_edit.getText().toString();
		if(TextUtils.isEmpty(comment.trim())){
			br = false;
			mActivity.mToast.setText(R.string.show_comment_empty).show();
		}
		return br;
	}
	private void submitComment(){
		ShowSubmitCommentAsyncTask task = new ShowSubmitCommentAsyncTask(mActivity);
		task.setResultListener(this);
		task.execute(id,comment);
	}
	/**
	 * Precondition: deleteComment(res) must have set delete_item first, because its id is what
	 * gets sent.
	 */
	public void deleteComment(){
		ShowDeleteCommentAsyncTask task = new ShowDeleteCommentAsyncTask(mActivity);
		task.setResultListener(this);
		task.execute(delete_item.id);
	}
	// remembers the comment and asks the activity to show the delete confirmation dialog
	public void deleteComment(ShowCommentResult.Res res){
		delete_item = res;
		mActivity.showDialog(MainActivity.DELETE_COMMENT_DIALOG);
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
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling down asks for the next page number, and DATA_RESULT prepends the rows it
		// returns.
		cur_page++;
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling up drops every loaded row and starts again from page 1.
		data.clear();
		adapter.notifyDataSetChanged();
		cur_page = 1;
		getData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position counts the header row that the pull-to-refresh list adds at index 0, so one
		// is subtracted to index into data.
		ShowCommentResult.Res res = data.get(position-1);
		Bundle b = new Bundle();
		b.putString("uid", res.uid);
		// For the user's own comment the profile opens with a null tempBundle; for anyone else's,
		// it receives that author's uid.
		if(res.uid.equals(AppInforUtil.getUID(mActivity))){
			mActivity.tempBundle = null;
		}else{
			mActivity.tempBundle = b;
		}
		// The current time is appended to the entity name, so every tap creates a new
		// UserinfoFragment entry instead of reusing an earlier one.
		mActivity.change_fragment(new FragmentEntity(UserinfoFragment.class.getName()+System.currentTimeMillis(), new UserinfoFragment()), false, false, false, true, 0, 0);
		mActivity.needBack = true;
	}

	@Override
	public void delete_show() {
		
	}

}
