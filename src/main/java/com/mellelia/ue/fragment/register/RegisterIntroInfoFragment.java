/*
 * Shows the registration agreement page. Its only active control is the back label, which returns
 * to RegisterFragment through the activity's show_fragment.
 */
package com.mellelia.ue.fragment.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.task.BaseAsyncTask;
import com.umeng.analytics.MobclickAgent;

public class RegisterIntroInfoFragment extends BaseFragment implements View.OnClickListener{

	private TextView titlebar_text;
	private ImageView titlebar_back;
	private TextView back_text;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.register_introinfo, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView needs getView(), which is non-null only after onCreateView has returned the
		// inflated layout.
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
		
		titlebar_text.setText(R.string.registration_introinfo);
		
		back_text.setText(R.string.back);
		// The title bar hides its image back button and shows the text label instead, the same
		// setup RegisterFragment uses.
		titlebar_back.setVisibility(View.GONE);
		back_text.setVisibility(View.VISIBLE);
		back_text.setBackgroundResource(R.drawable.back_btn_selector);
		
		back_text.setOnClickListener(this);
	}

	@Override
	public void onBackPress() {
		// Goes back with show_fragment instead of change_fragment, which is the call
		// RegisterFragment used to open this page.
		mActivity.show_fragment(MainApplication.getFragmentEntity(RegisterFragment.class.getName()), 0, 0);
		mActivity.needBack = true;

	}

	@Override
	public void onHide() {
		
	}

	@Override
	public void onShow() {
		
	}

	@Override
	public void onClick(View v) {
		// back_text is the only view given this listener, so every other click is ignored.
		if(v == back_text)
			onBackPress();
	}

	@Override
	public void OnSuccess(BaseAsyncTask task, String result) {
		
	}

	@Override
	public void OnFailed(BaseAsyncTask task, String result) {
		
	}

	@Override
	public void delete_show() {

		
	}



}
