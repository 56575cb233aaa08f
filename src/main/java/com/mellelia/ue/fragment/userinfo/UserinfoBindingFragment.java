/*
 * Runs the account binding screen with three switches. One is a push notice setting that is read
 * from and written to the server, and two are Sina and Tencent weibo authorizations through the
 * Umeng social SDK. Server replies reach OnSuccess, are parsed with gson, and are posted to
 * bindinghandler, which updates the notice switch or shows a toast. The action flag lets switch
 * changes made by the code pass through onChange without side effects. onActivityCreated gets the
 * social service, binds the views, then requests the current notice state.
 */
package com.mellelia.ue.fragment.userinfo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.entity.BaseResult;
import com.mellelia.ue.entity.SettingResult;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.task.BaseAsyncTask;
import com.mellelia.ue.task.SetPostAsyncTask;
import com.mellelia.ue.task.SettingAsyncTask;
import com.mellelia.ue.util.AppInforUtil;
import com.mellelia.ue.widget.SwitchButton;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.utils.OauthHelper;

@SuppressLint("HandlerLeak")
public class UserinfoBindingFragment extends BaseFragment implements 
	SwitchButton.OnChangeListener, SocializeListeners.UMAuthListener
{
	private TextView titlebar_text, back_text;
	private ImageView titlebar_back;
	private SwitchButton notice_switch, sina_weibo_switch, qq_weibo_switch;
	/**
	 * Fetched in onActivityCreated before initView attaches listeners, so onChange can always
	 * start an OAuth flow with it.
	 */
	private UMSocialService mController; 
	
	/**
	 * These message ids are only used with bindinghandler. Server errors go to the base mHandler
	 * with what ERROR_MESSAGE instead.
	 */
	private final int GET_POST_RESULT = 100;
	private final int SET_POST_RESULT = 101;
	
	/**
	 * When false, the next onChange call does nothing and then resets the flag to true. It is
	 * cleared just before the code sets a switch itself, after a server reply or an OAuth result.
	 */
	private boolean action = true;
	
	private Handler bindinghandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case GET_POST_RESULT:
				// Sent by OnSuccess after the result code passed CheckResultCode. A null object is
				// ignored.
				SettingResult result = (SettingResult)msg.obj;
				if(result != null)
				{
					action = false;
					// A state of 0 turns the switch off and 1 turns it on. Any other value leaves
					// the switch as it is, but action has already been cleared.
					switch (result.res.state)
					{
					case 0:
						notice_switch.setCheck(false);
						break;
					case 1:
						notice_switch.setCheck(true);
						break;
					}
				}
				break;
			case SET_POST_RESULT:
				// The toast text follows the switch's current position rather than the value that
				// was sent.
				if(notice_switch.getCheck())
				{
					mActivity.mToast.setText(R.string.setting_post_set_open_success).show();
				}
				else
				{
					mActivity.mToast.setText(R.string.setting_post_set_close_success).show();
				}
				break;
			
			}

		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.userinfo_binding, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		initView();
		// Runs after initView because the reply ends up setting notice_switch.
		getPostData();
	}
	
	@Override
    public void onResume() 
	{
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(mActivity);
        super.onResume();
    }

	@Override
    public void onPause() 
	{
		super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(mActivity);
    }
	
	@Override
	public void onBackPress()
	{
		mActivity.show_fragment(MainApplication.getFragmentEntity(SettingFragment.class.getName()), 0, 0);
	}

	@Override
	public void OnSuccess(BaseAsyncTask task, String result)
	{
		// The two task types return different JSON shapes, so the task is checked first. A null
		// from CheckResultCode is treated as success. Any other code goes to the base mHandler as
		// arg2 with ERROR_MESSAGE.
		if (task instanceof SettingAsyncTask)
		{
			SettingResult res = mActivity.gson.fromJson(result,
					SettingResult.class);
			if (MainApplication.CheckResultCode(mActivity, res.code) == null)
			{
				// UI updates go through bindinghandler, which is bound to the Looper of the thread
				// that constructed the fragment.
				Message msg = bindinghandler.obtainMessage();
				msg.what = GET_POST_RESULT;
				msg.obj = res;
				bindinghandler.sendMessage(msg);
			}
			else
			{
				Message msg = mHandler.obtainMessage();
				msg.arg2 = res.code;
				msg.what = ERROR_MESSAGE;
				mHandler.sendMessage(msg);
			}
		}
		else if (task instanceof SetPostAsyncTask)
		{
			BaseResult res = mActivity.gson.fromJson(result,
					BaseResult.class);
			if (MainApplication.CheckResultCode(mActivity, res.code) == null)
			{
				bindinghandler.sendEmptyMessage(SET_POST_RESULT);
			}
			else
			{
				Message msg = mHandler.obtainMessage();
				msg.arg2 = res.code;
				msg.what = ERROR_MESSAGE;
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void OnFailed(BaseAsyncTask task, String result)
	{
		
	}

	@Override
	public void onClick(View v)
	{
		if(v == back_text)
		{
			onBackPress();
		}
	}

	@Override
	protected void initView()
	{
		titlebar_text = (TextView) getView().findViewById(R.id.titlebar_text);
		titlebar_back = (ImageView) getView().findViewById(R.id.titlebar_leftslidebtn);
		back_text = (TextView) getView().findViewById(R.id.titlebar_leftslidetext);
		
		notice_switch = (SwitchButton) getView().findViewById(R.id.userinfo_binding_notice_switch);
		sina_weibo_switch = (SwitchButton) getView().findViewById(R.id.userinfo_binding_sina_switch);
		qq_weibo_switch = (SwitchButton) getView().findViewById(R.id.userinfo_binding_qq_switch);
		
		titlebar_text.setText(R.string.setting_binding_text);
		back_text.setText(R.string.back);
		
		titlebar_back.setVisibility(View.GONE);
		back_text.setVisibility(View.VISIBLE);
		
		back_text.setBackgroundResource(R.drawable.back_btn_selector);
		
		// The notice switch starts off until the server reply sets its real state.
		notice_switch.setCheck(false);
		// Each weibo switch shows whether a stored token exists and has not expired.
		if(OauthHelper.isAuthenticatedAndTokenNotExpired(mActivity, SHARE_MEDIA.SINA))
		{
			sina_weibo_switch.setCheck(true);
		}
		else
		{
			sina_weibo_switch.setCheck(false);
		}
		if(OauthHelper.isAuthenticatedAndTokenNotExpired(mActivity, SHARE_MEDIA.TENCENT))
		{
			qq_weibo_switch.setCheck(true);
		}
		else
		{
			qq_weibo_switch.setCheck(false);
		}
		
		// Listeners are attached only after the initial setCheck calls, so those calls cannot
		// start OAuth or a server write.
		back_text.setOnClickListener(this);
		notice_switch.setOnChangeListener(this);
		sina_weibo_switch.setOnChangeListener(this);
		qq_weibo_switch.setOnChangeListener(this);
	}
	
	private void getPostData()
	{
		SettingAsyncTask task = new SettingAsyncTask(mActivity);
		task.setResultListener(this);
		task.execute("");
	}
	
	private void setPostData(String state)
	{
		SetPostAsyncTask task = new SetPostAsyncTask(mActivity);
		task.setResultListener(this);
		task.execute(state);
	}
	

	@Override
	public void onShow()
	{
		mActivity.needBack = true;
	}

	@Override
	public void onHide()
	{
		
	}

	@Override
	public void onChange(SwitchButton sb, boolean state)
	{
		// Turning a switch on with action set sends "1" for the notice switch or starts OAuth for
		// a weibo switch. The OAuth result later arrives at onComplete or onCancel.
		if(state && action)
		{
			if (sb == notice_switch)
			{
				// In this branch state is true, so the value sent is always "1".
				setPostData(state == true ? "1" : "0");
			}
			else if(sb == sina_weibo_switch)
			{
				mController.doOauthVerify(mActivity, SHARE_MEDIA.SINA, this);
			}
			else if(sb == qq_weibo_switch)
			{
				mController.doOauthVerify(mActivity, SHARE_MEDIA.TENCENT, this);
			}
		}
		else if (action)
		{
			if (sb == notice_switch)
			{
				setPostData(state == true ? "1" : "0");
			}
			else if (sb == sina_weibo_switch)
			{
				OauthHelper.remove(mActivity, SHARE_MEDIA.SINA);
				mActivity.mToast.setText(R.string.weibo_solution_success).show();
				AppInforUtil.setWeiboCheckState(mActivity, "weibo", "1");
			}
			else if (sb == qq_weibo_switch)
			{
				OauthHelper.remove(mActivity, SHARE_MEDIA.TENCENT);
				mActivity.mToast.setText(R.string.qq_weibo_solution_success).show();
				AppInforUtil.setWeiboCheckState(mActivity, "qq", "1");
			}
		}
		// Re-arms the guard, so a swallowed call affects only one change.
		action = true;
	}

	@Override
	public void delete_show()
	{
		
		
	}

	@Override
	public void onCancel(SHARE_MEDIA platform)
	{
		// The flag is cleared before the switch flips back off, so the revert is not handled as
		// the user unbinding the account.
		action = false;
		if(platform == SHARE_MEDIA.SINA)
		{
			sina_weibo_switch.setCheck(false);
		}
		else  if (platform == SHARE_MEDIA.TENCENT)
		{
			qq_weibo_switch.setCheck(false);
		}
	}

	@Override
	public void onComplete(Bundle value, SHARE_MEDIA platform)
	{
		// Authorization counts as successful only when the returned Bundle carries a non-empty
		// "uid". A null Bundle or a missing uid takes the failure branch, which turns the switch
		// off and shows a toast.
		String uid = value != null ? value.getString("uid") : null;
		action = false;
		if (value != null && !TextUtils.isEmpty(uid))
		{
			if(platform == SHARE_MEDIA.SINA)
			{
				sina_weibo_switch.setCheck(true);
				AppInforUtil.setWeiboCheckState(mActivity, "weibo", "1");
			}
			else  if (platform == SHARE_MEDIA.TENCENT)
			{
				qq_weibo_switch.setCheck(true);
				AppInforUtil.setWeiboCheckState(mActivity, "qq", "1");
			}
		}
		else
		{
			if(platform == SHARE_MEDIA.SINA)
			{
				sina_weibo_switch.setCheck(false);
			}
			else  if (platform == SHARE_MEDIA.TENCENT)
			{
				qq_weibo_switch.setCheck(false);
			}
			mActivity.mToast.setText(R.string.authorization_failed).show();
		}
	}

	@Override
	public void onError(SocializeException e, SHARE_MEDIA platform)
	{
	}

	@Override
	public void onStart(SHARE_MEDIA platform)
	{
		
	}

}
