/*
 * Handles the phone-number step shared by registration and password recovery, and
 * MainApplication.isFrogetPsw decides which title, hint and agreement controls are shown. A submit
 * click needs isCheck to be true and the phone to pass checkPhone, and then it starts
 * RegisterAsyncTask with the phone and a mode string. OnSuccess parses the JSON reply into
 * RegisterResult and posts one of two messages to the inherited mHandler: a Bundle with the phone
 * and verify code, or the server error code. The back label returns to LoginFragment, and the
 * agreement clause opens RegisterIntroInfoFragment.
 */
package com.mellelia.ue.fragment.register;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.entity.RegisterResult;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.fragment.main.LoginFragment;
import com.mellelia.ue.task.BaseAsyncTask;
import com.mellelia.ue.task.RegisterAsyncTask;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("CutPasteId")
public class RegisterFragment extends BaseFragment implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private TextView titlebar_text;
	private ImageView titlebar_back;//标题栏后退按钮
	private TextView back_text;//标题栏后退文字
	private EditText phoneNum;//手机号码输入框
	private CheckBox agreement_check;//是否同意协议单选框
	/**
	 * agreement and agreement_clause are both looked up by the id registration_agreement_clause,
	 * so the two fields point at the same view.
	 */
	private TextView agreement_text, agreement_clause, agreement;//分别为同意前的文字提示、同意协议文字、同意协议文字
	private TextView submit;//提交按钮
	
	private String phone;//手机号
	private String verify_code;//验证码
	/**
	 * Starts true to match setChecked(true) in register mode. In forgot-password mode the checkbox
	 * is hidden, so the submit guard uses whatever value this field last held.
	 */
	private boolean isCheck = true;//是否同意协议
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.register, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView runs here, not in onCreateView, because it calls getView(), which only returns
		// the view once onCreateView has returned.
		initView();
	}
	
	@Override
	public void onResume() {
		MobclickAgent.onPageStart(getClass().getSimpleName());//统计页面
		MobclickAgent.onResume(mActivity);//统计时长
		// Clears the phone field on every resume so an earlier entry is not shown again; onShow
		// does the same when the fragment is shown again.
		phoneNum.setText("");
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(mActivity);
	}
	
	/**
	 * 初始化主要控件
	 */
	@Override 
	protected void initView() {
		titlebar_text = (TextView)getView().findViewById(R.id.titlebar_text);
		titlebar_back = (ImageView)getView().findViewById(R.id.titlebar_leftslidebtn);
		back_text = (TextView)getView().findViewById(R.id.titlebar_leftslidetext);
		// This view is clickable as agreement and has its visibility switched as agreement_clause.
		agreement = (TextView)getView().findViewById(R.id.registration_agreement_clause);
		agreement_check = (CheckBox)getView().findViewById(R.id.registration_agreement_check);
		submit = (TextView)getView().findViewById(R.id.register_submit);
		phoneNum = (EditText)getView().findViewById(R.id.registration_phone_edittext);
		agreement_text = (TextView)getView().findViewById(R.id.registration_agreement_text);
		agreement_clause = (TextView)getView().findViewById(R.id.registration_agreement_clause);
		
		back_text.setText(R.string.back);
		titlebar_back.setVisibility(View.GONE);
		back_text.setVisibility(View.VISIBLE);
		back_text.setBackgroundResource(R.drawable.back_btn_selector);
		
		// The same layout serves both flows: register mode shows the agreement row and pre-checks
		// it, while forgot-password mode hides the whole row.
		if(!MainApplication.isFrogetPsw){//判断是注册或者忘记密码时的界面展示	
			titlebar_text.setText(R.string.register_title_text);
			phoneNum.setHint(R.string.registration_edit_hint);
			agreement_check.setVisibility(View.VISIBLE);
			agreement_text.setVisibility(View.VISIBLE);
			agreement_clause.setVisibility(View.VISIBLE);
			agreement_check.setChecked(true);
		}else{
			titlebar_text.setText(R.string.forgetpsw);
			phoneNum.setHint(R.string.forgetpsw_phonenum);
			agreement_check.setVisibility(View.GONE);
			agreement_text.setVisibility(View.GONE);
			agreement_clause.setVisibility(View.GONE);
		}
		//设置输入框获取焦点
		phoneNum.requestFocusFromTouch();
		//显示软键盘
		InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput switches the keyboard's current state rather than forcing it open, so
		// the keyboard appears only if it was hidden.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		
		submit.setOnClickListener(this);
		back_text.setOnClickListener(this);
		agreement.setOnClickListener(this);	
		agreement_check.setOnCheckedChangeListener(this);
	}

	/**
	 * 标题栏后退事件
	 */
	@Override
	public void onBackPress() {
		// Goes back to the login fragment through the activity's show_fragment. The back handlers
		// in this package also set needBack afterwards.
		mActivity.show_fragment(MainApplication.getFragmentEntity(LoginFragment.class.getName()), 0, 0);
		mActivity.needBack = true;
	}
	
	/**
	 * 检查输入手机号码正确性
	 * @return
	 */
	private boolean checkPhone(){
		boolean isCheckRight=false;
		phone = phoneNum.getText().toString();
		// The format check runs only on non-empty input. For example, an empty field shows
		// phone_empty and returns false without calling isPhoneNumberValid.
		if(TextUtils.isEmpty(phone)){
			mActivity.mToast.setText(R.string.phone_empty).show();
		}else if(!MainApplication.isPhoneNumberValid(phone)){
			mActivity.mToast.setText(R.string.phone_error).show();
		}else{
			isCheckRight = true;
		}
		return isCheckRight;
	}

	@Override
	public void onHide() {
	}
	
	@Override
	public void onShow() {
		mActivity.needBack = true;
		phoneNum.setText("");
	}

	@Override
	public void onClick(View v) {
		// Each click is dispatched by comparing the clicked view with the stored view fields.
		if(v == back_text){
			onBackPress();
		}else if(v == agreement){
			mActivity.change_fragment(MainApplication.getFragmentEntity(RegisterIntroInfoFragment.class.getName()),
					false,false,false,true,0,0);
			mActivity.needBack = true;
		}else if(v == submit){
			// The agreement check comes before phone validation, so an unchecked box shows
			// register_not_agreement and the phone is never read.
			if(isCheck){
				if(checkPhone()){
					RegisterAsyncTask register = new RegisterAsyncTask(mActivity);
					register.setResultListener(this);
					// The mode string passed after the phone is "2" when isFrogetPsw is set and
					// "1" otherwise.
					if(MainApplication.isFrogetPsw)
						register.execute(phone,"2");
					else
						register.execute(phone,"1");
				}else{
					mActivity.mToast.setText(R.string.register_wrong_phonenum).show();
				}
			}else{
				mActivity.mToast.setText(R.string.register_not_agreement).show();
			}
		}
		
	}
	
	/**
	 * 请求成功，解析结果，检查错误码，跳转至下一步
	 */
	@Override
	public void OnSuccess(BaseAsyncTask task, String result) {
		RegisterResult register = mActivity.gson.fromJson(result, RegisterResult.class);
		// A null result from CheckResultCode is treated as success; any non-null result takes the
		// error branch.
		if(MainApplication.CheckResultCode(mActivity, register.code) == null){
			verify_code = register.res.m_code;
			Message msg = mHandler.obtainMessage();
			msg.what = REGISTER_CODE_SUCCESS;
			Bundle b = new Bundle();
			// These keys, "phone" and "verify_code", are the same ones RegisterSetPwdFragment
			// later reads from mActivity.tempBundle.
			b.putString("phone",phone);
			b.putString("verify_code",verify_code);
			msg.obj = b;
			mHandler.sendMessage(msg);
		}else{
			Message msg = mHandler.obtainMessage();
			// The server code goes in arg2 with what set to ERROR_MESSAGE, the same pattern the
			// other steps in this package use for errors.
			msg.arg2 = register.code;
			msg.what = ERROR_MESSAGE;
			mHandler.sendMessage(msg);
		}		
	}

	@Override
	public void OnFailed(BaseAsyncTask task, String result) {
		
	}

	@Override
	public void delete_show() {//不需要销毁

		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Keeps isCheck in step with the checkbox so onClick can test the field instead of
		// querying the view.
		isCheck = isChecked;
	}

}
