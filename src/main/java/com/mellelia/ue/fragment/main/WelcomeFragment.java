/*
 * Shows the welcome layout and, on each resume, queues a delayed message on its own handler. That
 * message, or the one a tap sends after clearing the pending one, replaces this screen with
 * HomeFragment and sets the activity's needBack flag. Resume and pause also mark the page's start
 * and end for the Umeng analytics agent.
 */
package com.mellelia.ue.fragment.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.task.BaseAsyncTask;
import com.umeng.analytics.MobclickAgent;

/**
 * Welcome screen of the first launch: moves to HomeFragment after 2 seconds, or at once on a tap.
 */
@SuppressLint("HandlerLeak")
public class WelcomeFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.welcome, container, false);
	}

	@Override
	public void onResume() {
		initView();
		// The handler ignores the message code, so 0 only serves to find this message again when a
		// tap removes it.
		mHandler.sendEmptyMessageDelayed(0, 2000);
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
		getView().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Removing the delayed message first means a tap switches screens once, not once now and
		// again when the timer fires.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessage(0);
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

	/** Hides BaseFragment.mHandler here, as in AdFragment: any message switches to HomeFragment. */
	private Handler mHandler = new Handler() {
		// Runs on the main thread whenever a message arrives, whether from the timer or from a
		// tap.
		public void handleMessage(Message msg) {
			mActivity.change_fragment(MainApplication.getFragmentEntity(HomeFragment.class.getName()), false, true, true, true,
					R.anim.unanimation, R.anim.zoom_out);
			mActivity.needBack = true;
		}
	};
}
