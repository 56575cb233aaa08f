/*
 * Shows the registration-success screen: it fills the title bar with a fixed title, hides both
 * back controls and shows the phone number read from the stored app info. Three seconds after the
 * activity is created it posts REGISTER_LOGIN to the inherited mHandler, which then decides what
 * happens next. Analytics page start and end are reported on resume and pause.
 */
package com.mellelia.ue.fragment.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellelia.ue.R;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.task.BaseAsyncTask;
import com.mellelia.ue.util.AppInforUtil;
import com.umeng.analytics.MobclickAgent;

public class RegisterSuccessFragment extends BaseFragment{
	private TextView back_text,titlebar_text,phone;
	private ImageView titlebar_back;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.register_success, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		// The message is delayed rather than sent at once, so the success screen stays visible for
		// 3000 ms before REGISTER_LOGIN is handled.
		mHandler.sendEmptyMessageDelayed(REGISTER_LOGIN,3000);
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
		phone = (TextView)getView().findViewById(R.id.register_success_phone);
		
		titlebar_text.setText(R.string.register_success);
		back_text.setText(R.string.back);
		titlebar_back.setVisibility(View.GONE);
		// The text and background are still set even though the view is hidden, so the back button
		// is already styled if another screen makes it visible.
		back_text.setVisibility(View.GONE);
		back_text.setBackgroundResource(R.drawable.back_btn_selector);
		phone.setText(AppInforUtil.getPhone(mActivity));
	}
	/**
	 * The task callbacks and the other hooks below are left empty because this screen starts no
	 * tasks and registers no click listeners.
	 */
	@Override
	public void OnSuccess(BaseAsyncTask task, String result) {
		
	}
	@Override
	public void OnFailed(BaseAsyncTask task, String result) {
		
	}
	@Override
	public void onHide() {
		
	}
	@Override
	public void onShow() {
		
	}
	@Override
	public void onClick(View v) {
		
	}
	@Override
	public void delete_show() {
		
	}

}
