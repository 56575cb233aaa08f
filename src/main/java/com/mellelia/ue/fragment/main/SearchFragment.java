/*
 * Runs the search landing screen: a keyword history list, a tap target that opens
 * SearchEditFragment, and hot-word sections loaded once by getHotWord from onActivityCreated. A
 * hot-word reply is posted to searchhander, which reads the con, menu and shop groups in that
 * order. For each group it appends the names to the shared hotwords queue, inflates a labelled
 * section and calls showHotWord. showHotWord drains the queue into wrapped rows of clickable
 * TextViews tagged with the cid 1, 14 or 15. A tapped hot word opens SearchDailyFragment with the
 * keyword and cid. A tapped history row runs a count request and opens SearchResultFragment only
 * when some count is non-zero.
 */
package com.mellelia.ue.fragment.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.adapter.SearchHistoryAdapter;
import com.mellelia.ue.entity.FragmentEntity;
import com.mellelia.ue.entity.SearchCountResult;
import com.mellelia.ue.entity.SearchHotWordResult;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.task.BaseAsyncTask;
import com.mellelia.ue.task.SearchCountAsyncTask;
import com.mellelia.ue.task.SearchHotWordAsyncTask;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class SearchFragment extends BaseFragment implements AdapterView.OnItemClickListener{

	private TextView titlebar_text;
	private ImageView titlebar_back;
	private TextView back_text;
	private ListView mlistView;
	private RelativeLayout search;
	private ScrollView hot_word_scrollview;
	private TextView search_text;
	private LinearLayout hot_word_layout;
	private ImageButton clear_btn;
	private TextView hot_word_map_lable;
	private LinearLayout hot_word_map_layout;
	private TextView hot_word_mastermenu_lable;
	private LinearLayout hot_word_mastermenu_layout;
	private TextView hot_word_daily_lable;
	private LinearLayout hot_word_daily_layout;
	
	private SearchHistoryAdapter adapter;
	private ArrayList<String> data;
	/**
	 * Queue of hot words still to be laid out. Each group appends to it, and showHotWord removes
	 * words from the front until it is empty.
	 */
	private ArrayList<String> hotwords;
	private String keyword;
	/**
	 * 1 when the search comes from a history row and 2 when it comes from a hot word; it is sent
	 * to the count task and placed in the result Bundle.
	 */
	private int flag;
	
 	/**
 	 * Controls the outer loop in showHotWord: set true before each section is drawn, and set false
 	 * once the queue runs dry.
 	 */
 	private boolean has_hotword;

	private final int COUNT_RESULT = 100;
	private final int HOT_WORD_RESULT = 101;
	
	private Handler searchhander = new Handler(){
 		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case COUNT_RESULT:
				SearchCountResult countresult = (SearchCountResult)msg.obj;
				// When all counts are zero or the result is null, nothing happens and the user
				// stays on this screen; no history is saved here either.
				if(countresult != null
						&& (countresult.article != 0 || countresult.menu != 0 || countresult.shop != 0)){
					Bundle b = new Bundle();
					if(countresult.article != 0){
						b.putInt("order", 1);
					}else if(countresult.shop != 0){
						b.putInt("order", 15);
					}else if(countresult.menu != 0){
						b.putInt("order", 14);
					}
					b.putSerializable("countresult", countresult);
					b.putString("keyword", keyword);
					b.putInt("flag", flag);
 					
					mActivity.tempBundle = b;
					mActivity.change_fragment(new FragmentEntity(SearchResultFragment.class.getName(), new SearchResultFragment()), false, false, false, true, 0, 0);
					mActivity.needBack = true;
				}
				break;
				
			case HOT_WORD_RESULT:
 				SearchHotWordResult result = (SearchHotWordResult)msg.obj;
				if(result != null){
					// Created on the first reply and then reused; it is empty between groups
					// because each showHotWord call drains it.
					if(hotwords == null){
						hotwords = new ArrayList<String>();
					}
					
					// A group whose names array is empty leaves the queue empty, so the size check
					// below draws no section for it.
					if(result.res.con != null){
						for(int i = 0; i < result.res.con.names.length; i++){
							hotwords.add(result.res.con.names[i].name);
						}
						
						if(hotwords.size() > 0){
							has_hotword = true;
							LinearLayout layout = (LinearLayout)LayoutInflater.from(mActivity).inflate(R.layout.search_hot_word_content_layout, null);
							hot_word_layout.addView(layout);
							hot_word_daily_lable = (TextView) layout.findViewById(R.id.search_hot_word_lable);
							hot_word_daily_layout = (LinearLayout) layout.findViewById(R.id.search_hot_word_content_layout);
							hot_word_daily_lable.setText(result.res.con.catalog);
							// The cid passed here becomes the tag on every word TextView in this
							// section, and onClick reads it back.
							showHotWord(hot_word_daily_lable,hot_word_daily_layout,1);
						}
					}
					
					if(result.res.menu != null){
						for(int i = 0; i < result.res.menu.names.length; i++){
							hotwords.add(result.res.menu.names[i].name);
						}
						
						if(hotwords.size() > 0){
							has_hotword = true;
							LinearLayout layout = (LinearLayout)LayoutInflater.from(mActivity).inflate(R.layout.search_hot_word_content_layout, null);
							hot_word_layout.addView(layout);
							hot_word_mastermenu_lable = (TextView) layout.findViewById(R.id.search_hot_word_lable);
							hot_word_mastermenu_layout = (LinearLayout) layout.findViewById(R.id.search_hot_word_content_layout);
							hot_word_mastermenu_lable.setText(result.res.menu.catalog);
							showHotWord(hot_word_mastermenu_lable,hot_word_mastermenu_layout,14);
						}
					}
					
					if(result.res.shop != null){
						for(int i = 0; i < result.res.shop.names.length; i++){
							hotwords.add(result.res.shop.names[i].name);
						}
						
						if(hotwords.size() > 0){
							has_hotword = true;
							LinearLayout layout = (LinearLayout)LayoutInflater.from(mActivity).inflate(R.layout.search_hot_word_content_layout, null);
							hot_word_layout.addView(layout);
							hot_word_map_lable = (TextView) layout.findViewById(R.id.search_hot_word_lable);
							hot_word_map_layout = (LinearLayout) layout.findViewById(R.id.search_hot_word_content_layout);
							hot_word_map_lable.setText(result.res.shop.catalog);
							showHotWord(hot_word_map_lable,hot_word_map_layout,15);
						}
					}
				}
 				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.search, container,false);
	}


	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		mActivity.setTitlebar(true);
		initView();
		initData();
 		// Called after initView, because the handler adds sections to hot_word_layout, which
 		// initView looks up.
 		getHotWord();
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
		mActivity.show_fragment(MainApplication.getFragmentEntity(HomeFragment.class.getName()), 0,0);
	}

	@Override
	public void OnSuccess(BaseAsyncTask task, String result) {
		if(task instanceof SearchCountAsyncTask){
			SearchCountResult countresult = mActivity.gson.fromJson(result, SearchCountResult.class);
			// A null from CheckResultCode means the code is accepted. Any other code goes to
			// mHandler as message ERROR_MESSAGE, with the code in arg2.
			if(MainApplication.CheckResultCode(mActivity, countresult.code) == null){
				Message msg = searchhander.obtainMessage();
				msg.what = COUNT_RESULT;
				msg.obj = countresult;
				searchhander.sendMessage(msg);
			}else{
				Message msg = mHandler.obtainMessage();
				msg.arg2 = countresult.code;
				msg.what = ERROR_MESSAGE;
				mHandler.sendMessage(msg);
			}
		}else if(task instanceof SearchHotWordAsyncTask){
			SearchHotWordResult hotwordresult = mActivity.gson.fromJson(result, SearchHotWordResult.class);
			if(MainApplication.CheckResultCode(mActivity, hotwordresult.code) == null){
				Message msg = searchhander.obtainMessage();
				msg.what = HOT_WORD_RESULT;
				msg.obj = hotwordresult;
				searchhander.sendMessage(msg);
			}else{
				Message msg = mHandler.obtainMessage();
				msg.arg2 = hotwordresult.code;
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
		}else if(v == search || v == search_text){
			mActivity.change_fragment(new FragmentEntity(SearchEditFragment.class.getName(), new SearchEditFragment()), false, false, false, true, 0, 0);
			mActivity.needBack = true;
		}else if(v == clear_btn){
			MainApplication.clearHistory(data, mActivity);
			adapter.notifyDataSetChanged();
		}else if(v instanceof TextView){
			TextView text = (TextView)v;
			keyword = text.getText().toString();
			flag = 2;
			mActivity.tempBundle = new Bundle();
			mActivity.tempBundle.putString("keyword",keyword);
			// The tag is the Integer cid set by showHotWord, so only views created there should
			// reach this cast.
			mActivity.tempBundle.putInt("cid", (Integer)text.getTag());
 			mActivity.change_fragment(new FragmentEntity(SearchDailyFragment.class.getName(), new SearchDailyFragment()), false, false, false, true, 0, 0);
			mActivity.needBack = true;
 		}
	}
	

	@Override
	protected void initView() 
	{
		titlebar_text = (TextView) this.getView().findViewById(R.id.titlebar_text);
		titlebar_back = (ImageView) this.getView().findViewById(R.id.titlebar_leftslidebtn);
		back_text = (TextView) this.getView().findViewById(R.id.titlebar_leftslidetext);
		mlistView = (ListView) this.getView().findViewById(R.id.search_listview);
		search = (RelativeLayout) this.getView().findViewById(R.id.search_text_layout);
		hot_word_scrollview = (ScrollView)this.getView().findViewById(R.id.search_hot_word_scrolllayout);
		search_text = (TextView) this.getView().findViewById(R.id.search_text);
		hot_word_layout = (LinearLayout) this.getView().findViewById(R.id.search_hot_word_layout);
		clear_btn = (ImageButton) this.getView().findViewById(R.id.search_clear_history);
 		
		titlebar_text.setText(R.string.master_menu_search);
		back_text.setText(R.string.back);
		titlebar_back.setVisibility(View.GONE);
		back_text.setVisibility(View.VISIBLE);
		back_text.setBackgroundResource(R.drawable.back_btn_selector);
		
		mlistView.setVisibility(View.VISIBLE);
		
		// On screens 480 pixels wide or narrower, the hot-word scroll area is fixed at 100dp high.
		if(MainApplication.SCREEN_WIDTH <= 480){
			hot_word_scrollview.getLayoutParams().height = (int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
							getResources().getDisplayMetrics());
		}
		
		back_text.setOnClickListener(this);
		search_text.setOnClickListener(this);
		search.setOnClickListener(this);
		clear_btn.setOnClickListener(this);
 		mlistView.setOnItemClickListener(this);
 	}

	private void initData() 
	{
		data = MainApplication.getKeywordHistory(mActivity);
		
		adapter = new SearchHistoryAdapter(mActivity, data);
 		mlistView.setAdapter(adapter);
	}

	private void getHotWord(){
		SearchHotWordAsyncTask hotwordtask = new SearchHotWordAsyncTask(mActivity);
		hotwordtask.setResultListener(this);
		hotwordtask.execute("");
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
		data.addAll(MainApplication.getKeywordHistory(mActivity));
		adapter.notifyDataSetChanged();
	}

 	// Lays out the hot words in rows, wrapping to a new row when the next word no longer fits
 	private void showHotWord(TextView label,LinearLayout hot_word_content,int cid){
  		// Estimated free width of a row, in pixels. Example: SCREEN_WIDTH 720, outer padding
  		// 20+20, a two-character label at 30px text size (60), and content padding 10+10 give
  		// 720-40-60-20 = 600.
  		int viewWidth = MainApplication.SCREEN_WIDTH - hot_word_layout.getPaddingLeft() - hot_word_layout.getPaddingRight()
				- (int)((label.getTextSize() * (label.getText().toString().length())))
				- hot_word_content.getPaddingLeft() - hot_word_content.getPaddingRight();
  		int size = hotwords.size();
 		// Each pass builds one row. The loop exits only after a pass finds the queue empty, so the
 		// queue is always empty on return.
 		while(has_hotword){
 			int cur_last_width = viewWidth;
			LinearLayout layout = new LinearLayout(mActivity);
 			layout.setPadding(0, 0, 0, (int)getResources().getDimension(R.dimen.search_hot_word_margin_bottom));
 			layout.setOrientation(LinearLayout.HORIZONTAL);
 			LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			for(int i=0 ; i< size; i++){
				// After a full row uses up the last word, the next pass starts here with an empty
				// queue, clears has_hotword and leaves its row empty.
				if(hotwords.size() == 0){
					has_hotword = false;
					break;
				}
  				String hotword = hotwords.remove(0);
				TextView text = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.search_hot_word_layout, null);
 				text.setTag(cid);
				text.setText(hotword);
				text.setTextSize(15);
 				// A word fits only if its estimated width is strictly less than what is left in
 				// the row. A word wider than a whole row takes an empty row by itself.
 				if(layout.getChildCount() == 0 || cur_last_width - getHotWordViewWidth(text,hotword.length()) > 0){
 					LinearLayout.LayoutParams text_parmars = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        			text_parmars.setMargins(0, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getResources().getDisplayMetrics()), 0);
 	 				layout.addView(text, text_parmars);
	 				// Uses up the word's estimate plus a further 12dp. Example: padding 10+10,
	 				// four characters at 30px gives 140; at density 2 that leaves 600-140-24 = 436
	 				// for the next word.
	 				cur_last_width = (int)(cur_last_width - getHotWordViewWidth(text,hotword.length()) - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()));
 	 				text.setOnClickListener(this);
				}else{
					// The row is full: the last word's right margin is set to zero, and the word
					// that did not fit goes back to the front of the queue to start the next row.
					TextView text1 = (TextView) layout.getChildAt(layout.getChildCount() - 1);
					LinearLayout.LayoutParams text_parmars = (LinearLayout.LayoutParams) text1.getLayoutParams();
					text_parmars.setMargins(0, 0, 0, 0);
					text1.setLayoutParams(text_parmars);
 					hotwords.add(0,hotword);
 					break;
				}
 			}
 			// A row left empty when the queue ran dry is not added.
 			if(layout.getChildCount() > 0){
 				hot_word_content.addView(layout, layout_params);
 			}
		}
 	}
 	
 	private float getHotWordViewWidth(TextView hotword,int lenth){
 		// Rough width estimate: the padding plus one text-size square per character, in pixels,
 		// because setTextSize(15) is in sp and getTextSize returns pixels.
 		return hotword.getPaddingLeft() + hotword.getPaddingRight() + lenth * hotword.getTextSize();
 	}
 	
	private void getCount(){
 		SearchCountAsyncTask task = new SearchCountAsyncTask(mActivity);
		task.setResultListener(this);
		// flag is sent as text; onItemClick sets it to 1 just before calling this.
		task.execute(keyword,String.valueOf(flag));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	{
 		keyword = data.get(position);
		flag = 1;
		getCount();
	}
	
	
}
