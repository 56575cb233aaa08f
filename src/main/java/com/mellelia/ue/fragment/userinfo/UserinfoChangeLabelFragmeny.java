/*
 * Lets the user edit a profile label: the stored label is loaded into an edit box, Save validates
 * the text in check_label, and submit_label sends it through RegisterUserInfoAsyncTask. The field
 * label carries the checked text from check_label to submit_label and on to OnSuccess. OnSuccess
 * writes it to local storage only after the server result code passes, then navigates back to
 * UserinfoEditFragment. Back, from the title-bar text or onBackPress, returns to the edit screen
 * without saving.
 */
package com.mellelia.ue.fragment.userinfo;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.entity.BaseResult;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.task.BaseAsyncTask;
import com.mellelia.ue.task.RegisterUserInfoAsyncTask;
import com.mellelia.ue.util.AppInforUtil;
import com.mellelia.ue.util.TextChangeUtil;
import com.umeng.analytics.MobclickAgent;

public class UserinfoChangeLabelFragmeny extends BaseFragment{
	private ImageView titlebar_back;
	private TextView back_text,titlebar_text,save_text,label_limit;
	private EditText label_edit;
	/**
	 * Text captured by check_label, and the value that is both sent and, on success, stored, even
	 * if the box is edited while the request runs.
	 */
	private String label;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.userinfo_change_label, container, false);  
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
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

	@Override
	protected void initView() { 
		titlebar_text=(TextView)getView().findViewById(R.id.titlebar_text);
		titlebar_back=(ImageView)getView().findViewById(R.id.titlebar_leftslidebtn);
		back_text=(TextView)getView().findViewById(R.id.titlebar_leftslidetext);
		save_text=(TextView)getView().findViewById(R.id.titlebar_rightslidebtn);
		label_edit=(EditText)getView().findViewById(R.id.userinfo_change_label_edit);
		label_limit=(TextView)getView().findViewById(R.id.userinfo_change_label_limit);
		
		titlebar_text.setText(R.string.userinfo_intro);
		back_text.setText(R.string.back);
		titlebar_back.setVisibility(View.GONE);
		back_text.setVisibility(View.VISIBLE);
		back_text.setBackgroundResource(R.drawable.back_btn_selector);
		save_text.setText(R.string.save);
		save_text.setTextColor(Color.WHITE);
		// 42 dp and 27.5 dp are converted to pixels for the current density; at density 2.0 the
		// button becomes 84 by 55 pixels, with the cast dropping any fraction.
		save_text.getLayoutParams().width=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42,getResources().getDisplayMetrics());
		save_text.getLayoutParams().height=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27.5f,getResources().getDisplayMetrics());
		save_text.setBackgroundResource(R.drawable.recognized_selector);
		label_edit.setText("");
		
		back_text.setOnClickListener(this);
		save_text.setOnClickListener(this);
		
		// The watcher is attached before the stored label is put in the box, so it also receives
		// that initial text change, not only the user's edits.
		label_edit.addTextChangedListener(TextChangeUtil.MyWatcher(label_edit,label_limit,true,false,null));
		label_edit.setText(AppInforUtil.getUlabel(mActivity));
	}

	@Override
	public void onHide() {
		
	}

	@Override
	public void onShow() {
		// Only needBack is set here; the box is not reloaded, so it keeps whatever it held when
		// the fragment was last hidden.
		mActivity.needBack=true;
	} 

	@Override
	public void onBackPress() {
		mActivity.show_fragment(MainApplication.getFragmentEntity(UserinfoEditFragment.class.getName()),0,0);
		mActivity.needBack=true;
	} 

	@Override
	public void OnSuccess(BaseAsyncTask task, String result) {
		 if (task instanceof RegisterUserInfoAsyncTask) {
			 BaseResult res = mActivity.gson.fromJson(result, BaseResult.class);
				// The label is stored locally only once the result code passes the check. Any
				// other code goes to mHandler in arg2, with what set to ERROR_MESSAGE.
				if (MainApplication.CheckResultCode(mActivity, res.code) == null) {
					AppInforUtil.setUlabel(mActivity, label);
					MainApplication.needRefrshMain=true; 
					label="";
					onBackPress();
				} else {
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
	public void delete_show() {
	}

	@Override
	public void onClick(View v) {
		// Clicks are matched by identity against the views found in initView; any other view is
		// ignored.
		if(v==back_text){
			onBackPress();
		}else if(v==save_text){
			if(check_label())
			submit_label();
		}
	}

	private boolean check_label() {
		label=label_edit.getText().toString();

		// a label made only of whitespace is submitted as empty
		if(TextUtils.isEmpty(label.trim().replace("\n", "").replace("\t", "").replace("\r", ""))){
            // The empty case never reaches the comparison below, so clearing an already empty
            // label still sends a request.
            label="";
		}else if(AppInforUtil.getUlabel(mActivity).equals(label)){
			mActivity.mToast.setText(R.string.change_label_error).show();
			return false;
		}
		return true;
	} 
	private void submit_label() {
		RegisterUserInfoAsyncTask task=new RegisterUserInfoAsyncTask(mActivity);
		task.setResultListener(this);
		// The first argument is left empty and the label goes second; the nickname screen calls
		// the same task with the slots swapped.
		task.execute("",label);
	}
	
}
