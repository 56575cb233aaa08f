/*
 * Abstract base for the app's fragments hosted by MainActivity. It caches the host in onCreate,
 * turns show and hide changes into onShow and onHide calls, and gives subclasses a shared Handler
 * that maps result codes to screen changes on the host. Subclasses post one of the public codes to
 * mHandler, usually from an async task callback. The handler then picks the next fragment through
 * MainApplication.getFragmentEntity and sets the host's needBack flag. needLogin and initShowNum
 * are helpers: the first opens the login screen, the second starts a ShowNumAsyncTask whose result
 * comes back to this fragment as its OnResultListener.
 */
package com.mellelia.ue.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.activity.MainActivity;
import com.mellelia.ue.callback.OnResultListener;
import com.mellelia.ue.fragment.main.AdFragment;
import com.mellelia.ue.fragment.main.LoginFragment;
import com.mellelia.ue.fragment.register.RegisterFragment;
import com.mellelia.ue.fragment.register.RegisterResetPswFragment;
import com.mellelia.ue.fragment.register.RegisterSetInfoFragment;
import com.mellelia.ue.fragment.register.RegisterSuccessFragment;
import com.mellelia.ue.fragment.register.RegisterTelVerifyFragment;
import com.mellelia.ue.task.ShowNumAsyncTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

@SuppressLint("HandlerLeak")
public abstract class BaseFragment extends Fragment implements OnResultListener,View.OnClickListener {

	/**
	 * Message codes for mHandler. A subclass may reuse a number for its own handler, as
	 * ActivityListFragment's DATA_RESULT is also 100, because each handler only sees the messages
	 * sent to it.
	 */
	public static final int LOGIN_SUCCESS = 100;
	public static final int REGISTER_CODE_SUCCESS = 101;
	public static final int REGISTER_SET_INFO = 103;
	public static final int REGISTER_SUCCESS = 104;
	public static final int REGISTER_LOGIN = 105;
	public static final int REGISTER_RESET_PASSWORD = 106;
	public static final int ERROR_MESSAGE = 999;
	public static final int SHOWNUM_RESULT = 111;
	
	public MainActivity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast fails with ClassCastException if the host is not a MainActivity. mActivity
		// stays null until this runs, so nothing that uses it may be called earlier.
		mActivity = (MainActivity) getActivity();
	}
	
	/** 初始化加载界面布局 **/
	protected abstract void initView();
	/** 移除当前动态页面 **/
	public abstract void delete_show();
	/** 当前页隐藏回调 **/
	public abstract void onHide();
	/** 当前页显示回调 **/
	public abstract void onShow();
	
	/** 处理返回事件 **/
	public void onBackPress() {
		// Goes back by looking up the fragment entity under the title of the host's last_fragment,
		// which must be set; subclasses may override this behaviour.
		mActivity.show_fragment(MainApplication.getFragmentEntity(mActivity.last_fragment.getTitle()), 0, 0);
		mActivity.needBack = false;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (hidden)
			onHide();
		else
			onShow();
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment, so handleMessage runs there
	 * even when a task posts from another thread.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_SUCCESS:
				mActivity.change_fragment(MainApplication
						.getFragmentEntity(AdFragment.class.getName()), false,
						true, true, true, 0, 0);
				mActivity.needBack = false;
				break;
			case REGISTER_CODE_SUCCESS:
				// msg.obj must be a Bundle here; it is left on the host before the switch.
				mActivity.tempBundle = (Bundle) msg.obj;
				mActivity.change_fragment(MainApplication
						.getFragmentEntity(RegisterTelVerifyFragment.class
								.getName()), false, false, false, true, 0, 0);
				mActivity.needBack = true;
				break;
			case REGISTER_SET_INFO:
				mActivity.change_fragment(MainApplication
						.getFragmentEntity(RegisterSetInfoFragment.class
								.getName()), false, false, false, true, 0, 0);
				mActivity.needBack = true;
				break;
			case REGISTER_SUCCESS:
				mActivity.change_fragment(MainApplication
						.getFragmentEntity(RegisterSuccessFragment.class
								.getName()), false, false, false, true, 0, 0);
				mActivity.needBack = false;
				break;
			case REGISTER_LOGIN:
				MainApplication.needRefrshMain = true;
				// With isloginOnly set, the host's own back handling closes the login flow.
				// Otherwise the screen saved before login is shown again and the login and
				// register fragments are removed.
				if(mActivity.isloginOnly){
					mActivity.needBack = false;
					mActivity.onBackPressed();
				}else{
					mActivity.show_fragment(MainApplication.befor_login_fragment,0,0);
					mActivity.needBack = true;
					mActivity.remove_fragment(
							MainApplication.getFragmentEntity(LoginFragment.class.getName()),
							MainApplication.getFragmentEntity(RegisterFragment.class.getName()));
				}
				break;
			case REGISTER_RESET_PASSWORD:
				mActivity
						.change_fragment(
								MainApplication
										.getFragmentEntity(RegisterResetPswFragment.class
												.getName()), false, false,
								false, true, 0, 0);
				mActivity.needBack = true;
				break;
			case ERROR_MESSAGE:
				// msg.obj is an array of lists whose refresh spinners are stopped, and a null or
				// empty array is skipped. msg.arg2 carries the result code that is turned into the
				// toast text.
				PullToRefreshListView[] listview = (PullToRefreshListView[]) msg.obj;
				if (listview != null && listview.length > 0) {
					for (PullToRefreshListView view : listview) {
						view.onRefreshComplete();
					}
				}
				mActivity.mToast.setText(MainApplication.CheckResultCode(mActivity, msg.arg2)).show();
				MainApplication.needRefrshMain = true;
				break;
			case SHOWNUM_RESULT:
				break;
			default:
				break;
			}
		}
	};
	
	public void needLogin() {
		mActivity.change_fragment(MainApplication
				.getFragmentEntity(LoginFragment.class.getName()), false,
				false, false, true, R.anim.down_to_up,
				R.anim.unanimation);
		mActivity.needBack = true;
		MainApplication.needRefrshMain = true;
	}
	
	public void initShowNum() {
		ShowNumAsyncTask shownum = new ShowNumAsyncTask(mActivity);
		shownum.setResultListener(this);
		shownum.execute("");
	}
	
}
