/*
 * Sets or resets the password in the final credential step. isFrogetPsw chooses the title and
 * decides whether a submit click starts RegisterResetPswAsyncTask or RegisterAddUserAsyncTask, and
 * both tasks receive the phone and verify_code from mActivity.tempBundle plus the first password.
 * For this step to work, an earlier step must already have put those two keys in tempBundle.
 * OnSuccess parses the reply as RegisterAddUserResult for either task, stores uid, uuid and phone
 * through AppInforUtil, and then posts REGISTER_RESET_PASSWORD or REGISTER_SET_INFO.
 * passwordhandler empties both password fields on resume, on show and on back.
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
import com.mellelia.ue.entity.RegisterAddUserResult;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.task.BaseAsyncTask;
import com.mellelia.ue.task.RegisterAddUserAsyncTask;
import com.mellelia.ue.task.RegisterResetPswAsyncTask;
import com.mellelia.ue.util.AppInforUtil;
import com.mellelia.ue.util.TextChangeUtil;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("HandlerLeak")
public class RegisterSetPwdFragment extends BaseFragment implements View.OnClickListener{

	private TextView titlebar_text;
	private ImageView titlebar_back;
	private TextView back_text;
	private EditText password_first,password_second;
	private TextView submit;
	private String pwd_first,pwd_second;
	
	/**
	 * Any message clears both fields, whatever its what value. The clearing is queued to the
	 * handler instead of done inline.
	 */
	private Handler passwordhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			password_first.setText("");
			password_second.setText("");
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.register_set_pwd, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}
	
	@Override
	public void onResume() {
		// Clearing here means a password is never kept after the fragment comes back to the
		// foreground.
		passwordhandler.sendEmptyMessage(0);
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
		password_first = (EditText)getView().findViewById(R.id.register_set_pwd_pwd_first);
		password_second = (EditText)getView().findViewById(R.id.register_set_pwd_pwd_second);
		submit = (TextView)getView().findViewById(R.id.register_set_pwd_submit);
		
		if(MainApplication.isFrogetPsw){
			titlebar_text.setText(R.string.register_reset_pwd_title);
		}else{
			titlebar_text.setText(R.string.register_set_pwd_title);
		}
		
		back_text.setText(R.string.back);
		titlebar_back.setVisibility(View.GONE);
		back_text.setVisibility(View.VISIBLE);
		back_text.setBackgroundResource(R.drawable.back_btn_selector);
		
		// Turning off long-click removes the long-press text menu on both password fields.
		password_first.setLongClickable(false);
		password_second.setLongClickable(false);
		
		//输入改变监听
		password_first.addTextChangedListener(TextChangeUtil.MyWatcher(password_first, null, true,true, null));
		password_second.addTextChangedListener(TextChangeUtil.MyWatcher(password_second, null, true,true, null));
		//设置输入框获取焦点
		password_first.requestFocusFromTouch();
		//显示软键盘
		InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		
		submit.setOnClickListener(this);
		back_text.setOnClickListener(this);
	}

	@Override
	public void OnSuccess(BaseAsyncTask task, String result) {
		// The reply is parsed as RegisterAddUserResult whether the add-user task or the reset task
		// sent it.
		RegisterAddUserResult addUserResult = mActivity.gson.fromJson(result, RegisterAddUserResult.class);
		if(MainApplication.CheckResultCode(mActivity, addUserResult.code) == null){
			// The account identifiers are saved before the next step is posted, so that step can
			// rely on them being stored.
			AppInforUtil.setUID(mActivity, addUserResult.res.uid);
			AppInforUtil.setUUID(mActivity, addUserResult.res.uuid);
			// The phone saved here is the one taken from tempBundle, not any input on this screen.
			AppInforUtil.setPhone(mActivity, mActivity.tempBundle.getString("phone"));
			if(MainApplication.isFrogetPsw){
				mHandler.sendEmptyMessage(REGISTER_RESET_PASSWORD);
			}else{
				mHandler.sendEmptyMessage(REGISTER_SET_INFO);
			}
		}else{
			Message msg = mHandler.obtainMessage();
			msg.arg2 = addUserResult.code;
			msg.what = ERROR_MESSAGE;
			mHandler.sendMessage(msg);
		}	
		
	}

	@Override
	public void OnFailed(BaseAsyncTask task, String result) {
		
	}

	@Override
	public void onBackPress() {
		// The fields are cleared before the telephone-verify fragment is shown again.
		passwordhandler.sendEmptyMessage(0);
		mActivity.show_fragment(MainApplication.getFragmentEntity(RegisterTelVerifyFragment.class.getName()), 0, 0);
		mActivity.needBack = true;
	}

	@Override
	public void onHide() {
		
	}

	@Override
	public void onShow() {
		// onShow also clears the fields when the fragment is shown without a full resume.
		passwordhandler.sendEmptyMessage(0);
	}

	private boolean checkPassword(){
		boolean ischeckright=false;
		pwd_first = password_first.getText().toString();
		pwd_second = password_second.getText().toString();
		// The checks run in a fixed order: empty, then mismatch, then length. For example,
		// "abc123" with "abc124" gives password_not_same, and "abc12" typed twice gives
		// password_limit.
		if(TextUtils.isEmpty(pwd_first) || TextUtils.isEmpty(pwd_second)){
			mActivity.mToast.setText(R.string.password_can_not_empty).show();
		}else if(!pwd_first.equals(pwd_second)){
			mActivity.mToast.setText(R.string.password_not_same).show();
		}else if(pwd_first.length() < 6 || pwd_second.length() < 6){
			mActivity.mToast.setText(R.string.password_limit).show();
		}else{
			ischeckright=true;
		}
		return ischeckright;
	}

	
	@Override
	public void onClick(View v) {
		if(v == submit){
			if(checkPassword()){
				if(MainApplication.isFrogetPsw){
					RegisterResetPswAsyncTask resetpsw = new RegisterResetPswAsyncTask(mActivity);
					resetpsw.setResultListener(this);
					// Both tasks take the same three arguments in the same order; only the task
					// class changes with isFrogetPsw.
					resetpsw.execute(mActivity.tempBundle.getString("phone"),mActivity.tempBundle.getString("verify_code"),pwd_first);
				}else{
					RegisterAddUserAsyncTask adduer = new RegisterAddUserAsyncTask(mActivity);
					adduer.setResultListener(this);
					adduer.execute(mActivity.tempBundle.getString("phone"),mActivity.tempBundle.getString("verify_code"),pwd_first);
				}
			}
			
		}else if(v == back_text){
			onBackPress();
		}
	}
	
	@Override
	public void delete_show() {

	}


}
