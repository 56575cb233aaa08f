/*
 * Shows a full-screen splash image and moves on to HomeFragment after two seconds, or sooner when
 * the user skips or taps through. Each resume rebinds the views, loads the image from external
 * storage if it is present, and posts a delayed message to this class's own handler; pause cancels
 * that message. Any message that reaches the handler switches the host to HomeFragment, so skip
 * and tap cancel the pending message and send an immediate one instead.
 */
package com.mellelia.ue.fragment.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.activity.DetailActivity;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.task.BaseAsyncTask;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("HandlerLeak")
public class AdFragment extends BaseFragment {

	private ImageView ad_bg;
	private ImageView ad_skip;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ad, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		initView();
		// 2000 ms delay. The handler does not read the message code, so 0 only matters for
		// removeMessages.
		mHandler.sendEmptyMessageDelayed(0, 2000);
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(mActivity);
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The timer starts again on resume.
		mHandler.removeMessages(0);
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(mActivity);
	}

	@Override
	public void delete_show() {
	}

	@Override
	public void onHide() {
		
	}

	@Override
	public void onShow() {
		
	}

	@Override
	public void OnSuccess(BaseAsyncTask task, String result) {
		
	}

	@Override
	public void OnFailed(BaseAsyncTask task, String result) {
		
	}
	
	@Override
	public void onClick(View v) {
		// A tap on the image only counts when shaping_url is non-blank. In that case the switch to
		// HomeFragment is posted and DetailActivity is also started.
		if(v == ad_bg && !TextUtils.isEmpty(MainApplication.shaping_url.trim())){
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessage(0);
			Intent intent = new Intent(mActivity,DetailActivity.class);
			intent.putExtra("url", MainApplication.shaping_url);
			intent.putExtra("cid", 99);
			intent.putExtra("id", MainApplication.shaping_id);
			startActivity(intent);
			mActivity.overridePendingTransition(R.anim.down_to_up, R.anim.unanimation);
		}else if(v == ad_skip){
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessage(0);
		}
	}
	
	@Override
	protected void initView() {
		ad_bg = (ImageView) getView().findViewById(R.id.ad_bg);
		ad_skip = (ImageView) getView().findViewById(R.id.ad_skip);
		// Falls back to the bundled loading image when decodeFile returns null, for example when
		// the file is missing.
		Bitmap bmp = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/com.mellelia.ue/photo/shanping");
		if(bmp!=null){
			ad_bg.setImageBitmap(bmp);
		}else{
			ad_bg.setImageResource(R.drawable.loading_480_800);
		}
		ad_bg.setOnClickListener(this);
		ad_skip.setOnClickListener(this);
	}
	
	/**
	 * This private field hides BaseFragment.mHandler, so in this class mHandler means this handler
	 * and the base message codes are never handled here.
	 */
	private Handler mHandler= new Handler(){
		public void handleMessage(Message msg){
			mActivity.change_fragment(MainApplication
					.getFragmentEntity(HomeFragment.class.getName()), false,
					true, true, true, R.anim.unanimation,
					R.anim.zoom_out);
			mActivity.needBack = true;
		}
	};

}
