/*
 * Collects a nickname and an optional introduction after an account has been created. CheckInfo
 * validates the input and then RegisterUserInfoAsyncTask sends both strings. OnSuccess posts
 * REGISTER_SUCCESS or an ERROR_MESSAGE carrying the server code to the inherited mHandler, while
 * OnFailed shows the text that CheckResultCode returns. The back label is hidden, and a back press
 * only shows a toast, so this screen has no way back to the password step.
 */
package com.mellelia.ue.fragment.register;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.entity.BaseResult;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.task.BaseAsyncTask;
import com.mellelia.ue.task.RegisterUserInfoAsyncTask;
import com.mellelia.ue.util.TextChangeUtil;
import com.umeng.analytics.MobclickAgent;

public class RegisterSetInfoFragment extends BaseFragment implements View.OnClickListener{

	private TextView titlebar_text;
	private ImageView titlebar_back;
	private TextView back_text;
	private EditText nickname;
	private EditText introduction;
	private TextView submit;
	
	/**
	 * These strings are filled in only by CheckInfo, so CheckInfo has to run before execute reads
	 * them in onClick.
	 */
	private String nickname_str,introduction_str;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.register_set_info, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initView();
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
	protected void initView() {
		titlebar_text = (TextView)getView().findViewById(R.id.titlebar_text);
		titlebar_back = (ImageView)getView().findViewById(R.id.titlebar_leftslidebtn);
		back_text = (TextView)getView().findViewById(R.id.titlebar_leftslidetext);
		nickname = (EditText)getView().findViewById(R.id.register_set_info_nickname);
		submit = (TextView)getView().findViewById(R.id.register_set_info_submit);
		introduction = (EditText)getView().findViewById(R.id.register_set_info_introduction);
		
		titlebar_text.setText(R.string.userinfo_title);
		
		back_text.setText(R.string.back);
		titlebar_back.setVisibility(View.GONE);
		back_text.setVisibility(View.GONE);
		back_text.setBackgroundResource(R.drawable.back_btn_selector);
		
		// Both fields are emptied each time the view is initialised so earlier input is not shown.
		nickname.setText("");
		introduction.setText("");
		
		//设置输入框获取焦点
		nickname.requestFocusFromTouch();
		//显示软键盘
		InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		submit.setOnClickListener(this);
		back_text.setOnClickListener(this);
		
		//输入改变监听
		nickname.addTextChangedListener(TextChangeUtil.MyWatcher(nickname, null, true,false, null));
		introduction.addTextChangedListener(TextChangeUtil.MyWatcher(introduction, null, true,false, null));
	}
	
	private boolean CheckInfo(){
		boolean ischeckright=false;
		nickname_str = nickname.getText().toString();
		introduction_str = introduction.getText().toString();
		// Only the nickname is validated, so an empty introduction is sent as "".
		if(TextUtils.isEmpty(nickname_str)){
			mActivity.mToast.setText(R.string.register_set_info_no_nickname).show();
		}else if(nickname_str.length() < 2){
			mActivity.mToast.setText(R.string.register_set_info_limit_nickname).show();
		}else{
			ischeckright=true;
		}
		return ischeckright;
	}

	@Override
	public void onBackPress() {
		// A back press shows a message but stays on this screen.
		mActivity.mToast.setText(R.string.register_set_info_back).show();
		mActivity.needBack = true;
	}

	@Override
	public void OnSuccess(BaseAsyncTask task, String result) {
		BaseResult userinforesult = mActivity.gson.fromJson(result, BaseResult.class);
		if(MainApplication.CheckResultCode(mActivity, userinforesult.code) == null){
			// No payload is needed, so an empty message is enough to signal success.
			mHandler.sendEmptyMessage(REGISTER_SUCCESS);
		}else{
			Message msg = mHandler.obtainMessage();
			msg.arg2 = userinforesult.code;
			msg.what = ERROR_MESSAGE;
			mHandler.sendMessage(msg);
		}	
	}

	@Override
	public void OnFailed(BaseAsyncTask task, String result) {
		// A failed request is also parsed as BaseResult. A toast appears only when CheckResultCode
		// returns a message for its code.
		BaseResult userinforesult = mActivity.gson.fromJson(result, BaseResult.class);
		if(MainApplication.CheckResultCode(mActivity, userinforesult.code) != null){
			mActivity.mToast.setText(MainApplication.CheckResultCode(mActivity, userinforesult.code)).show();
		}
	}

	@Override
	public void onHide() {
		
	}

	@Override
	public void onShow() {
		
	}

	@Override
	public void onClick(View v) {
		if(v == submit){
			if(CheckInfo()){
				RegisterUserInfoAsyncTask userinfo = new RegisterUserInfoAsyncTask(mActivity);
				userinfo.setResultListener(this);
				// The introduction is sent as entered, even when it is empty.
				userinfo.execute(nickname_str,introduction_str);
			}
		}
	}

	@Override
	public void delete_show() {

		
	}

}
