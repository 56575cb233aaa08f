/*
 * Lets the user change the nickname: initView fills the edit box with the stored nickname, Save
 * runs check_nickname and then submit_nickname, and OnSuccess stores the new nickname locally only
 * when the server result code passes. The field uname carries the checked text through that chain,
 * so the value stored is the one sent, not the box's later content. A clear icon empties the box,
 * and back returns to UserinfoEditFragment without saving.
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

public class UserinfoChangeNicknameFragment extends BaseFragment{
	private TextView titlebar_text,back_text,save_text;
	private ImageView titlebar_back,clear;
	private EditText nickname_edit;
	private String uname;
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.userinfo_change_nickname, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	@Override
	protected void initView() {
		titlebar_text=(TextView)getView().findViewById(R.id.titlebar_text);
		titlebar_back=(ImageView)getView().findViewById(R.id.titlebar_leftslidebtn);
		back_text=(TextView)getView().findViewById(R.id.titlebar_leftslidetext);
		save_text=(TextView)getView().findViewById(R.id.titlebar_rightslidebtn);
		nickname_edit=(EditText)getView().findViewById(R.id.userinfo_change_nickname_edit);
		clear=(ImageView)getView().findViewById(R.id.userinfo_change_nickname_clear);
		
		titlebar_text.setText(R.string.userinfo_nickname);
		back_text.setText(R.string.back);
		titlebar_back.setVisibility(View.GONE);
		back_text.setVisibility(View.VISIBLE);
		back_text.setBackgroundResource(R.drawable.back_btn_selector);
		save_text.setText(R.string.save);
		save_text.setTextColor(Color.WHITE);
		save_text.getLayoutParams().width=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42,getResources().getDisplayMetrics());
		save_text.getLayoutParams().height=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27.5f,getResources().getDisplayMetrics());
		save_text.setBackgroundResource(R.drawable.recognized_selector);
		// The stored nickname is set before either watcher is attached, so neither sees this
		// initial text; only later changes reach them.
		nickname_edit.setText(AppInforUtil.getUname(mActivity));
		
		nickname_edit.addTextChangedListener(TextChangeUtil.MyWatcher(nickname_edit,null,true,false,null));
		back_text.setOnClickListener(this);
		save_text.setOnClickListener(this);
		clear.setOnClickListener(this);
		// A second watcher on the same box, this one given the clear icon; both stay attached and
		// both receive every text change, in the order they were added.
		nickname_edit.addTextChangedListener(TextChangeUtil.MyWatcher(nickname_edit,null,false,false,clear));
	}

	@Override
	public void onHide() {
	}

	@Override
	public void onShow() {
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart(this.getClass().getSimpleName());//统计页面  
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
	public void onBackPress() { 
		mActivity.show_fragment(MainApplication.getFragmentEntity(UserinfoEditFragment.class.getName()),0,0);
		mActivity.needBack=true;
	} 

	@Override
	public void OnSuccess(BaseAsyncTask task, String result) {
		if (task instanceof RegisterUserInfoAsyncTask) {
			BaseResult res = mActivity.gson.fromJson(result, BaseResult.class);
			// The nickname is stored locally only once the result code passes the check. Other
			// codes go to mHandler in arg2, with what set to ERROR_MESSAGE.
			if (MainApplication.CheckResultCode(mActivity, res.code) == null) { 
				AppInforUtil.setUname(mActivity, uname);
				MainApplication.needRefrshMain=true;
				uname = "";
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
		if(v==back_text){
			onBackPress();
		}else if(v==save_text){
			if(check_nickname()){
				submit_nickname();
			}
		}else if(v==clear){
			// Setting empty text also fires both watchers, just as a user edit would.
			nickname_edit.setText("");
		}
		   
	}

	private void submit_nickname() {
		RegisterUserInfoAsyncTask task=new RegisterUserInfoAsyncTask(mActivity);
		task.setResultListener(this);
		// The nickname goes in the first argument and the second is left empty, the reverse of the
		// label screen's call.
		task.execute(uname,"");
	}

	private boolean check_nickname() {
		// Checks run in order and the first failure wins, each with its own toast: empty, then
		// shorter than 2 characters, then equal to the stored nickname.
		boolean flag = false;
		uname = nickname_edit.getText().toString();
		if (TextUtils.isEmpty(uname)) {
			mActivity.mToast.setText(R.string.register_set_info_no_nickname).show();
		} else if (uname.length() < 2) {
			mActivity.mToast.setText(R.string.register_set_info_limit_nickname)
					.show();
		} else if(AppInforUtil.getUname(mActivity).equals(uname)){
			mActivity.mToast.setText("请变更昵称后保存！").show();
		}else {
			flag = true;
		}
		return flag;
	}

}
