/*
 * Runs the search-entry screen: it lists the saved keyword history, takes a keyword from the
 * keyboard's search action or from a tapped history row, and asks SearchCountAsyncTask for result
 * counts. OnSuccess parses the JSON with gson and posts COUNT_RESULT to searchedithandler, which
 * runs on the main thread. That handler saves the history and then does one of two things. If all
 * three counts are zero, it shows a "no results" message. Otherwise it puts a Bundle in
 * mActivity.tempBundle and switches to SearchResultFragment. The keyword field is shared between
 * the request and the handler, so it must be set before getCount runs.
 */
package com.mellelia.ue.fragment.main;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.adapter.SearchHistoryAdapter;
import com.mellelia.ue.entity.FragmentEntity;
import com.mellelia.ue.entity.SearchCountResult;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.task.BaseAsyncTask;
import com.mellelia.ue.task.SearchCountAsyncTask;
import com.mellelia.ue.util.TextChangeUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

@SuppressLint("HandlerLeak") 
public class SearchEditFragment extends BaseFragment implements TextView.OnEditorActionListener, AdapterView.OnItemClickListener{

	
	private Button cancel;
	private EditText search_edit;
	private ImageView clear;
	
	private ListView mListView;
	private SearchHistoryAdapter adapter;
	
	/**
	 * History list given to the adapter in initData; later refreshes change it in place with
	 * clear/addAll and never reassign it.
	 */
	private ArrayList<String> data;
	
	private RelativeLayout empty_layout;
	private LinearLayout empty_icon;
	private TextView empty_text;
	
	/**
	 * Written just before each getCount call and read again when the count result arrives, so the
	 * saved history and the result page use the keyword of the latest request.
	 */
	private String keyword;
	
	private final int COUNT_RESULT = 100;
	
	/**
	 * The switch on msg.what handles only COUNT_RESULT; any other message is ignored.
	 */
	private Handler searchedithandler = new Handler(){
 		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case COUNT_RESULT:
				SearchCountResult countresult = (SearchCountResult) msg.obj;
				if(countresult != null){
					// This runs before the zero-count check, so it runs both for empty results and
					// for results that open the result page.
					MainApplication.saveHistroy(data,mActivity,keyword);
					if(countresult.article == 0 && countresult.menu == 0 && countresult.shop == 0){
						// Emptying the list makes the ListView show empty_layout, set as its empty
						// view in initView. The message and colour set here are put back to the
						// placeholder by the clear button.
						data.clear();
						adapter.notifyDataSetChanged();
						empty_text.setTextColor(getResources().getColor(R.color.home_item_content_text_color));
						empty_text.setText(Html.fromHtml("没有搜索到 “<font color='#5C6F98'>" + keyword + "</font>” 相关结果"));
						empty_icon.setVisibility(View.GONE);
					}else{
						
						adapter.notifyDataSetChanged();
						
						Bundle b = new Bundle();
						// Picks the first tab with hits, in the order article, shop, menu. For
						// example, article 0, shop 3 and menu 5 gives order 15.
						if(countresult.article != 0){
							b.putInt("order", 1);
						}else if(countresult.shop != 0){
							b.putInt("order", 15);
						}else if(countresult.menu != 0){
							b.putInt("order", 14);
						}
						b.putSerializable("countresult", countresult);
						b.putString("keyword",keyword);
						// Flag 1 matches the "1" that getCount sends to the task.
						b.putInt("flag", 1);
						// The Bundle is stored on the activity before change_fragment, so it is in
						// place before the new SearchResultFragment is handed over.
						mActivity.tempBundle = b;
						mActivity.change_fragment(new FragmentEntity(SearchResultFragment.class.getName(), new SearchResultFragment()), false, false, false, true, 0, 0);
						mActivity.needBack = true;
					}
				}
				break;
			}
		}
 	};
 	
 	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.search_action, container,false);
	}

	/**
	 * initView must run before initData, because initData attaches the adapter to mListView, which
	 * initView looks up.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity.setTitlebar(true);
		initView();
		initData();
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart(getClass().getSimpleName()); //统计页面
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
		mActivity.show_fragment(MainApplication.getFragmentEntity(SearchFragment.class.getName()), 0,0);
		mActivity.needBack = true;
	}

	@Override
	public void OnSuccess(BaseAsyncTask task, String result) {
 		if(task instanceof SearchCountAsyncTask){
			SearchCountResult countresult = mActivity.gson.fromJson(result, SearchCountResult.class);
			// A null from CheckResultCode means the code is accepted. Any other code goes to the
			// base handler as message ERROR_MESSAGE, with the code in arg2.
			if(MainApplication.CheckResultCode(mActivity, countresult.code) == null){
				Message msg = searchedithandler.obtainMessage();
				msg.what = COUNT_RESULT;
				msg.obj = countresult;
				searchedithandler.sendMessage(msg);
			}else{
				Message msg = mHandler.obtainMessage();
				msg.arg2 = countresult.code;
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
		if(v == cancel){
			onBackPress();
		}else if(v == clear){
			// Resets the screen: it empties the field, reloads the history and restores the
			// empty-view icon and grey hint that the no-result branch replaced.
			search_edit.setText("");
			data.clear();
			data.addAll(MainApplication.getKeywordHistory(mActivity));
			adapter.notifyDataSetChanged();
			
			empty_icon.setVisibility(View.VISIBLE);
			empty_text.setTextColor(Color.parseColor("#C7C7C7"));
			empty_text.setText(R.string.search_empty);
 		}
	}
	
	@Override
	protected void initView() 
	{
		cancel = (Button) this.getView().findViewById(R.id.search_cancel);
		search_edit = (EditText) this.getView().findViewById(R.id.serach_edit);
		clear = (ImageView) this.getView().findViewById(R.id.search_clear_edit);
 		
		mListView = (ListView) this.getView().findViewById(R.id.search_edit_listview);
		empty_layout = (RelativeLayout) this.getView().findViewById(R.id.search_edit_empty_view);
		empty_icon = (LinearLayout) this.getView().findViewById(R.id.search_edit_empty_icon);
		empty_text = (TextView) this.getView().findViewById(R.id.search_edit_empty_text);
		
 		search_edit.requestFocusFromTouch();
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(mActivity.INPUT_METHOD_SERVICE);
		// Asks the input method to show the keyboard once the edit field has focus.
		imm.toggleSoftInput(0,  InputMethodManager.HIDE_NOT_ALWAYS);
		
		// Any time data is empty, the ListView shows empty_layout in place of rows.
		mListView.setEmptyView(empty_layout);
		
		
		clear.setVisibility(View.INVISIBLE);
		
		search_edit.addTextChangedListener(TextChangeUtil.MyWatcher(search_edit, null, true,false, clear));
		cancel.setOnClickListener(this);
		search_edit.setOnEditorActionListener(this);
		clear.setOnClickListener(this);
		
		mListView.setOnItemClickListener(this);
		
 	}

	private void initData() 
	{
		data = MainApplication.getKeywordHistory(mActivity);
		
		adapter = new SearchHistoryAdapter(mActivity, data);
 		mListView.setAdapter(adapter);
		
	}

	@Override
	public void delete_show() 
	{
 		
	}
 

	@Override
	public void onHide() 
	{
 
	}


	@Override
	public void onShow() 
	{
		mActivity.needBack = true;
		data.clear();
		// Reloads the history into the same list the adapter was given, then clears the field each
		// time the fragment is shown again.
		data.addAll(MainApplication.getKeywordHistory(mActivity));
		adapter.notifyDataSetChanged();
		search_edit.setText("");
 		
	}

	private void getCount(){
		SearchCountAsyncTask task = new SearchCountAsyncTask(mActivity);
		task.setResultListener(this);
		// The second argument is always "1" on this screen.
		task.execute(keyword,"1");
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		
		if(actionId == EditorInfo.IME_ACTION_SEARCH){
			keyword = search_edit.getText().toString();
			// A keyword made only of whitespace is refused with a toast, but an accepted keyword
			// is sent untrimmed.
			if(TextUtils.isEmpty(keyword.trim())){
				mActivity.mToast.setText(R.string.search_empty_check).show();
			}else{
				getCount();
			}
		}
		
		// Returns false for every action, including search, so the event is not marked as
		// consumed.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	{
		// The keyword is the row the adapter shows at position.
		keyword = data.get(position);
		getCount();
	}
 
}
