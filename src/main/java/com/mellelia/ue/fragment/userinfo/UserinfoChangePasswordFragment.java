/*
 * Changes the account password: Save runs checkPsw, which copies the three boxes into the *_str
 * fields and validates them, and then ChangePasswordAsyncTask sends the old and new passwords.
 * OnSuccess does not touch the UI itself; a passing result code posts CHANGEPASS_SUCCESS to
 * userinfochangepasshandler. That handler clears the boxes and the stored UID, removes the edit
 * and profile fragments and shows HomeFragment. A failing code goes to mHandler as ERROR_MESSAGE
 * with the code in arg2, and Back clears the boxes and returns to UserinfoEditFragment.
 */
package com.mellelia.ue.fragment.userinfo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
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
import com.mellelia.ue.entity.FragmentEntity;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.fragment.main.HomeFragment;
import com.mellelia.ue.task.BaseAsyncTask;
import com.mellelia.ue.task.ChangePasswordAsyncTask;
import com.mellelia.ue.util.AppInforUtil;
import com.mellelia.ue.util.TextChangeUtil;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("HandlerLeak")
public class UserinfoChangePasswordFragment extends BaseFragment { 
	private ImageView titlebar_back;
	private TextView back_text,titlebar_text,save_text;
	private EditText old_psw,new_psw,new_psw_2;
	/**
	 * Filled by checkPsw on each Save press and read right after in onClick; nothing else sets
	 * them, so they hold valid input only after a check has passed.
	 */
	private String old_psw_str,new_psw_str,new_psw_str2;
	private final int CHANGEPASS_SUCCESS=100;
	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * creates the fragment; only CHANGEPASS_SUCCESS is handled and other codes are ignored.
	 */
	private Handler userinfochangepasshandler=new Handler(){
 
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGEPASS_SUCCESS:
				old_psw.setText("");
				new_psw.setText("");
				new_psw_2.setText("");
				mActivity.mToast.setText(R.string.change_psw_success).show();
				// The stored UID is emptied and needRefrshMain is raised before any screen is torn
				// down.
				AppInforUtil.setUID(mActivity, "");
				MainApplication.needRefrshMain=true;
				mActivity.remove_fragment(MainApplication.getFragmentEntity(UserinfoEditFragment.class.getName()));
				// The profile under the edit screen goes too: home's next profile takes the same tag.
				BaseFragment profile = (BaseFragment) getFragmentManager().findFragmentByTag(UserinfoFragment.class.getName());
				if (profile != null)
					mActivity.remove_fragment(new FragmentEntity(UserinfoFragment.class.getName(), profile));
				// Home is shown only after both user-info screens have been removed.
				mActivity.show_fragment(MainApplication.getFragmentEntity(HomeFragment.class.getName()),0,0);
				break;

			} 
		}
		
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.change_password, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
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
	protected void initView() {
		titlebar_text=(TextView)getView().findViewById(R.id.titlebar_text);
		titlebar_back=(ImageView)getView().findViewById(R.id.titlebar_leftslidebtn);
		back_text=(TextView)getView().findViewById(R.id.titlebar_leftslidetext);
		save_text=(TextView)getView().findViewById(R.id.titlebar_rightslidebtn);
		
		old_psw=(EditText)getView().findViewById(R.id.change_psw_old_psw_edit);  
		new_psw=(EditText)getView().findViewById(R.id.change_psw_mew_psw_edit);
		new_psw_2=(EditText)getView().findViewById(R.id.change_psw_mew_psw_edit2);
		 
		  
		titlebar_text.setText(R.string.userinfo_change_password);
		back_text.setText(R.string.back);
		titlebar_back.setVisibility(View.GONE);
		back_text.setVisibility(View.VISIBLE);
		back_text.setBackgroundResource(R.drawable.back_btn_selector);
		save_text.setText(R.string.save);
		save_text.setTextColor(getResources().getColor(R.color.white));
		save_text.getLayoutParams().width=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42,getResources().getDisplayMetrics());
		save_text.getLayoutParams().height=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27.5f,getResources().getDisplayMetrics());
		save_text.setBackgroundResource(R.drawable.recognized_selector);
		// Turning off long-press keeps the text selection menu, with its copy and paste actions,
		// from opening on the password boxes.
		old_psw.setLongClickable(false);
		new_psw.setLongClickable(false);
		new_psw_2.setLongClickable(false);
		
		old_psw.addTextChangedListener(TextChangeUtil.MyWatcher(old_psw,null,true,true,null));
		new_psw.addTextChangedListener(TextChangeUtil.MyWatcher(new_psw,null,true,true,null));
		new_psw_2.addTextChangedListener(TextChangeUtil.MyWatcher(new_psw_2,null,true,true,null));
		
		back_text.setOnClickListener(this);
		save_text.setOnClickListener(this);
	}
	

	@Override
	public void onBackPress() { 
		// The boxes are cleared before leaving so a later visit does not show the previous
		// entries.
		old_psw.setText("");
		new_psw.setText("");
		new_psw_2.setText("");
		mActivity.show_fragment(MainApplication.getFragmentEntity(UserinfoEditFragment.class.getName()),0,0);
	} 
	@Override
	public void OnSuccess(BaseAsyncTask task, String result) {
		if (task instanceof ChangePasswordAsyncTask) {
			BaseResult res = mActivity.gson.fromJson(result, BaseResult.class);
			if (MainApplication.CheckResultCode(mActivity, res.code) == null) {
				// Posting to the handler moves the success steps, view updates and fragment
				// changes, onto the handler's thread instead of running them inline here.
				userinfochangepasshandler.sendEmptyMessage(CHANGEPASS_SUCCESS);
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
	public void onHide() {
		
	}

	@Override
	public void onShow() {
		mActivity.needBack=true;
	}

	@Override
	public void delete_show() {
	}

	@Override
	public void onClick(View v) {
		if(v==back_text){
			onBackPress();
		}else if(v==save_text){
			if(checkPsw()){
				ChangePasswordAsyncTask task=new ChangePasswordAsyncTask(mActivity);
				task.setResultListener(this);
				task.execute(old_psw_str,new_psw_str);
			}			
		}
	}

	private boolean checkPsw() {
		boolean bool=false;
		old_psw_str=old_psw.getText().toString();
		new_psw_str=new_psw.getText().toString();
		new_psw_str2=new_psw_2.getText().toString();
		// Checks run in order and the first failure wins: any box empty, new entries differ, new
		// equals old, then any entry shorter than 6 characters.
		if(TextUtils.isEmpty(old_psw_str)||TextUtils.isEmpty(new_psw_str)||TextUtils.isEmpty(new_psw_str2)){
			mActivity.mToast.setText(R.string.password_can_not_empty).show();
		}else if(!new_psw_str.equals(new_psw_str2)){
			mActivity.mToast.setText(R.string.password_not_same).show();
		}else if(old_psw_str.equals(new_psw_str)){
			mActivity.mToast.setText(R.string.password_same).show();
		}else if(old_psw_str.length()<6||new_psw_str.length()<6||new_psw_str2.length()<6){
			mActivity.mToast.setText(R.string.password_limit).show();
		}else{
			bool=true;
		}
		return bool;
	}
 
}
