/*
 * Second step of registration: checks the SMS code the user types against the code the server
 * returned, which is held in the activity's shared tempBundle. tempBundle must already hold a
 * "phone" of at least 8 characters; for example, an 11-digit number is shown as its first 3
 * digits, six asterisks and its last 3. Tapping retry runs RegisterAsyncTask again, and OnSuccess
 * either stores the new code and shows a toast, or forwards the error code to the inherited
 * mHandler. A correct code moves on to RegisterSetPwdFragment, and back clears the field and
 * returns to RegisterFragment.
 */
package com.mellelia.ue.fragment.register;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import com.mellelia.ue.entity.RegisterResult;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.task.BaseAsyncTask;
import com.mellelia.ue.task.RegisterAsyncTask;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("HandlerLeak")
public class RegisterTelVerifyFragment extends BaseFragment implements View.OnClickListener{
	private TextView back_text,titlebar_text,phoneNum,retry_tv,submit;
	private ImageView titlebar_back;
	private EditText verify_code_edit;
	/**
	 * These are the what codes for the private handler below. They only need to be distinct from
	 * each other, because this handler is separate from the inherited mHandler.
	 */
	private final int SEND_TOAST = 10001 , INIT = 100;
	/**
	 * The toast and the field reset are posted here instead of being done inline, so OnSuccess and
	 * onBackPress only queue the UI work.
	 */
	private Handler registerverifyhandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case SEND_TOAST:
				mActivity.mToast.setText(R.string.register_tel_verify_prompt).show();
				break;
			case INIT:
				verify_code_edit.setText("");
				break;
			}
		}
		
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.register_tel_verify, container, false);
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
		phoneNum = (TextView)getView().findViewById(R.id.register_tel_verify_demophone);
		retry_tv = (TextView)getView().findViewById(R.id.register_tel_verify_tv_retry);
		verify_code_edit = (EditText)getView().findViewById(R.id.register_tel_verify_edittext);
		submit = (TextView)getView().findViewById(R.id.register_tel_verify_submit);
		
		titlebar_text.setText(R.string.register_phoneverify);
		back_text.setText(R.string.back);
		titlebar_back.setVisibility(View.GONE);
		back_text.setVisibility(View.VISIBLE);
		back_text.setBackgroundResource(R.drawable.back_btn_selector);
		
		// show the phone number with its middle digits masked
		phoneNum.setText(mActivity.getString(R.string.register_tel_verify_phonedemo) + mActivity.tempBundle.getString("phone").substring(0,3) + "******" + mActivity.tempBundle.getString("phone").substring(8));
		verify_code_edit.requestFocusFromTouch();
		retry_tv.setText(R.string.register_tel_verify_retry);
		((InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		
		retry_tv.setOnClickListener(this);
		back_text.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	public void onHide() {
		
	}

	@Override
	public void onShow() {
		mActivity.needBack = true;
	}

	@Override
	public void onClick(View v) {
		if(v==back_text){
			onBackPress();
		}
		else if(v == retry_tv){
			// A new code is requested only while the label still reads the retry string; with any
			// other label text, the user gets a wait toast instead.
			if(mActivity.getString(R.string.register_tel_verify_retry).equals(retry_tv.getText())){
				RegisterAsyncTask register = new RegisterAsyncTask(mActivity);
				register.setResultListener(this);
				// The second argument depends on the forgot-password flag: "2" when the flag is
				// set, otherwise "1".
				if(MainApplication.isFrogetPsw){
					register.execute(mActivity.tempBundle.getString("phone"),"2");
				}else{
					register.execute(mActivity.tempBundle.getString("phone"),"1");
				}
			}else{
				mActivity.mToast.setText(R.string.register_tel_verify_wait).show();
			}
		}else if(v == submit){
			if(CheckVerify_Code()){
				// A fresh bundle keeps only phone and verify_code, so any other keys left in
				// tempBundle do not reach the password screen.
				Bundle b = new Bundle();
				b.putString("phone", mActivity.tempBundle.getString("phone"));
				b.putString("verify_code", mActivity.tempBundle.getString("verify_code"));
				mActivity.tempBundle = b;
				// The field is cleared so that coming back to this screen does not show the
				// previously accepted code.
				verify_code_edit.setText("");
				mActivity.change_fragment(MainApplication.getFragmentEntity(RegisterSetPwdFragment.class.getName()), false, false, false, true, 0, 0);
				mActivity.needBack = true;
			}
		}
	}
	/**
	 * Returns true only when the trimmed input is non-empty and exactly equals the stored code,
	 * and shows a separate toast for empty input and for a wrong code. If no code has been stored
	 * yet, equals(null) is false, so every input is rejected.
	 */
	private boolean CheckVerify_Code(){
		boolean isCheckRight = false;
		String input_verify_code = verify_code_edit.getText().toString().trim();
		if(TextUtils.isEmpty(input_verify_code)){
			mActivity.mToast.setText(R.string.register_tel_verify_empty).show();
		}else{
			if(!input_verify_code.equals(mActivity.tempBundle.getString("verify_code"))){
				mActivity.mToast.setText(R.string.register_tel_verify_error).show();
			}else{
				isCheckRight = true;
			}
		}
		return isCheckRight;
	}
	@Override
	public void onBackPress() {
		// The reset goes through the handler queue while the previous registration screen is shown
		// immediately.
		registerverifyhandler.sendEmptyMessage(INIT);
		mActivity.show_fragment(MainApplication.getFragmentEntity(RegisterFragment.class.getName()), 0, 0);
		mActivity.needBack = true;
	}
	@Override
	public void OnSuccess(BaseAsyncTask task, String result) {
		if(task instanceof RegisterAsyncTask){
			RegisterResult register = mActivity.gson.fromJson(result, RegisterResult.class);
			// A null from CheckResultCode is taken as success; only then is the server's m_code
			// saved for CheckVerify_Code to compare against.
			if(MainApplication.CheckResultCode(mActivity, register.code) == null){
				mActivity.tempBundle.putString("verify_code", register.res.m_code);
				registerverifyhandler.sendEmptyMessage(SEND_TOAST);
			}else{
				// On failure, the result code travels in arg2 with ERROR_MESSAGE, and the
				// inherited mHandler does the reporting.
				Message msg = mHandler.obtainMessage();
				msg.arg2 = register.code;
				msg.what = ERROR_MESSAGE;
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

}
