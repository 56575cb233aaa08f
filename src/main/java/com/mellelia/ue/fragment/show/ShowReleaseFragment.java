/*
 * Composes a new post from a cached photo and typed text, uploads it, and can then repost it to
 * Sina and Tencent Weibo. initView shows the photo, restores each platform's binding and check
 * state, and wires the clicks; onActivityCreated then gets the social service that the binding
 * clicks and reposts use. The share button checks the text and starts ShowShareAsyncTask. On
 * success, OnSuccess stores the returned sid before sending SHARE_RESULT. The handler then calls
 * SynWeibo for whichever platforms are checked, returns to ShowListFragment and clears the form.
 * The binding rows start OAuth, and onComplete marks a platform bound once a uid comes back.
 */
package com.mellelia.ue.fragment.show;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.entity.ShowReleaseResult;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.task.BaseAsyncTask;
import com.mellelia.ue.task.ShowShareAsyncTask;
import com.mellelia.ue.util.AppInforUtil;
import com.mellelia.ue.util.UMSocialServiceShare;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.OauthHelper;

@SuppressLint("HandlerLeak")
public class ShowReleaseFragment extends BaseFragment implements
		SocializeListeners.UMAuthListener {
	private TextView titlebar_text, back_text, share_text, weibo_binding,
			qq_binding;
	private String content_str;
	private EditText content;
	private ImageView titlebar_back, image, weibo_check, qq_check;
	/**
	 * This is decoded once in initView from the same file path that share() uploads, and it is
	 * reused as the repost image.
	 */
	private Bitmap cacheimage;
	private UMSocialService mController;
	private RelativeLayout weibo_layout, qq_layout;
	private final int SHARE_RESULT = 100;
	/**
	 * Set from the upload response, read by SynWeibo to build the share URL, and reset to empty
	 * after the repost step.
	 */
	private String sid = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.show_release, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		// This is assigned after initView has set the click listeners. It is only used from those
		// later clicks and from SynWeibo.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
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
	public void onBackPress() {
		mActivity.show_fragment(MainApplication
				.getFragmentEntity(ShowListFragment.class.getName()), 0, 0);
		mActivity.needBack = true;
	}

	@Override
	public void OnSuccess(BaseAsyncTask task, String result) {
		if (task instanceof ShowShareAsyncTask) {
			ShowReleaseResult res = mActivity.gson.fromJson(result,
					ShowReleaseResult.class);
			if (MainApplication.CheckResultCode(mActivity, res.code) == null) {
				// 成功
				sid = res.res.sid;
				mActivity.mToast.setText(R.string.show_release_success).show();
				showreleaseHandler.sendEmptyMessage(SHARE_RESULT);
			} else {
				// 失败
				Message msg = mHandler.obtainMessage();
				msg.arg2 = res.code;
				msg.what = ERROR_MESSAGE;
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void OnFailed(BaseAsyncTask task, String result) {
		// The upload failed: the network error is shown, as for other failures.
		Message msg = mHandler.obtainMessage();
		// The fixed code 999 goes through the same ERROR_MESSAGE path as a server code.
		msg.arg2 = 999;
		msg.what = ERROR_MESSAGE;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		if (v == back_text) {
			onBackPress();
		} else if (v == share_text) {
			if (Check_content()) {
				share();
			}
		} else if (v == weibo_layout) {
			// A visible binding label means the platform is not yet authorized, so a tap starts
			// OAuth. Once bound, a tap toggles the check mark and saves "1" or "0" under the key
			// "weibo".
			if (weibo_binding.getVisibility() == View.VISIBLE) {
				// 绑定
				mController.doOauthVerify(mActivity, SHARE_MEDIA.SINA, this);
			} else {
				// 已绑定
				if (weibo_check.getVisibility() == View.VISIBLE) {
					weibo_check.setVisibility(View.GONE);
					AppInforUtil.setWeiboCheckState(mActivity, "weibo", "0");
				} else {
					weibo_check.setVisibility(View.VISIBLE);
					AppInforUtil.setWeiboCheckState(mActivity, "weibo", "1");
				}
			}
		} else if (v == qq_layout) {
			// This works like the Sina row, with the check state saved under the key "qq".
			if (qq_binding.getVisibility() == View.VISIBLE) {
				// 绑定
				mController.doOauthVerify(mActivity, SHARE_MEDIA.TENCENT, this);
			} else {
				// 已绑定
				if (qq_check.getVisibility() == View.VISIBLE) {
					qq_check.setVisibility(View.GONE);
					AppInforUtil.setWeiboCheckState(mActivity, "qq", "0");
				} else {
					qq_check.setVisibility(View.VISIBLE);
					AppInforUtil.setWeiboCheckState(mActivity, "qq", "1");
				}
			}
		}
	}

	/**
	 * The typed text is cached in content_str, which SynWeibo later uses for the repost. Text that
	 * is empty or only whitespace is rejected with a toast.
	 */
	private boolean Check_content() {
		boolean state = true;
		content_str = content.getText().toString();
		if (TextUtils.isEmpty(content_str.trim())) {
			state = false;
			mActivity.mToast.setText(R.string.show_release_empty).show();
		}
		return state;
	}

	private void share() {
		ShowShareAsyncTask task = new ShowShareAsyncTask(mActivity);
		task.setResultListener(this);
		// The request gets the upload URL, the cached photo path, the current text and two fixed
		// "0" arguments.
		task.execute("http://app.example/index.php?g=api20&m=user&a=addshow",
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/com.mellelia.ue/photo/cacheimage.jpg",
				content.getText().toString(), "0", "0");
	}

	/**
	 * Builds the repost text "name:text" followed by the share URL, fitted into 140 characters,
	 * and posts it to the given platforms. Each target choice passes its own SPM code to the URL.
	 */
	private void SynWeibo(SHARE_MEDIA... platforms) {
		UMImage imageShare = new UMImage(mActivity, cacheimage);
		String content_echo;
		String url;
		// One platform gets content of its own type. The two-platform branch builds one shared
		// text and sets both Sina and Tencent content.
		if (platforms.length == 1) {
			if (platforms[0] == SHARE_MEDIA.SINA) {
				url = MainApplication.getShareUrl("show",
						Integer.valueOf(sid).intValue())
						+ "?spm="
						+ UMSocialServiceShare.getSPM(mActivity, "3", "4");
				content_echo = AppInforUtil.getUname(mActivity) + ":"
						+ content_str + url;
				// Example: a name of 5 characters, a URL of 40 and text of 120 give 166, which is
				// over 140. The text is cut to 140-40-5-4 = 91 characters, and 5+1+91+3+40 = 140.
				// The 4 covers the ":" and the "...".
				if (content_echo.length() > 140) {
					content_echo = AppInforUtil.getUname(mActivity) + ":"
							+ content_str.substring(
									0,
									140
											- url.length()
											- AppInforUtil.getUname(mActivity)
													.length() - 4) + "..." + url;
				}
				SinaShareContent sinacontent = new SinaShareContent(imageShare);
				sinacontent.setShareContent(content_echo);
				mController.setShareMedia(sinacontent);
			} else {
				url = MainApplication.getShareUrl("show",
						Integer.valueOf(sid).intValue())
						+ "?spm="
						+ UMSocialServiceShare.getSPM(mActivity, "4", "4");
				content_echo = AppInforUtil.getUname(mActivity) + ":"
						+ content_str + url;
				if (content_echo.length() > 140) {
					content_echo = AppInforUtil.getUname(mActivity) + ":"
							+ content_str.substring(
									0,
									140
											- url.length()
											- AppInforUtil.getUname(mActivity)
													.length() - 4) + "..." + url;
				}
				TencentWbShareContent qqcontent = new TencentWbShareContent(
						imageShare);
				qqcontent.setShareContent(content_echo);
				mController.setShareMedia(qqcontent);
			}
		} else {
			url = MainApplication.getShareUrl("show",
					Integer.valueOf(sid).intValue())
					+ "?spm="
					+ UMSocialServiceShare.getSPM(mActivity, "5", "4");
			content_echo = AppInforUtil.getUname(mActivity) + ":" + content_str
					+ url;
			if (content_echo.length() > 140) {
				content_echo = AppInforUtil.getUname(mActivity) + ":"
						+ content_str.substring(
								0,
								140 - url.length()
										- AppInforUtil.getUname(mActivity)
												.length() - 4) + "..." + url;
			}
			SinaShareContent sinacontent = new SinaShareContent(imageShare);
			sinacontent.setShareContent(content_echo);
			mController.setShareMedia(sinacontent);

			TencentWbShareContent qqcontent = new TencentWbShareContent(
					imageShare);
			qqcontent.setShareContent(content_echo);
			mController.setShareMedia(qqcontent);
		}

		// All given platforms are posted in one call, with a toast when it starts and another when
		// it completes.
		mController.postShareMulti(mActivity, new SocializeListeners.MulStatusListener() {

			@Override
			public void onStart() {
				mActivity.mToast.setText("正在分享...").show();
			}

			@Override
			public void onComplete(MultiStatus arg0, int arg1,
					SocializeEntity arg2) {
				mActivity.mToast.setText("分享成功").show();
			}

		}, platforms);
	}

	@Override
	protected void initView() {
		titlebar_text = (TextView) getView().findViewById(R.id.titlebar_text);
		titlebar_back = (ImageView) getView().findViewById(
				R.id.titlebar_leftslidebtn);
		back_text = (TextView) getView().findViewById(
				R.id.titlebar_leftslidetext);
		share_text = (TextView) getView().findViewById(
				R.id.titlebar_rightslidebtn);
		image = (ImageView) getView().findViewById(R.id.show_release_image);
		content = (EditText) getView().findViewById(R.id.show_release_content);
		weibo_layout = (RelativeLayout) getView().findViewById(
				R.id.show_release_weibo_layout);
		qq_layout = (RelativeLayout) getView().findViewById(
				R.id.show_release_qq_layout);
		weibo_binding = (TextView) getView().findViewById(
				R.id.show_release_sina_weibo_binding_text);
		qq_binding = (TextView) getView().findViewById(
				R.id.show_release_qq_weibo_binding_text);
		weibo_check = (ImageView) getView().findViewById(
				R.id.show_release_sina_share_check);
		qq_check = (ImageView) getView().findViewById(
				R.id.show_release_qq_share_check);

		titlebar_text.setText(R.string.show_release_title);
		back_text.setText(R.string.back);
		titlebar_back.setVisibility(View.GONE);
		back_text.setVisibility(View.VISIBLE);
		back_text.setBackgroundResource(R.drawable.back_btn_selector);

		cacheimage = BitmapFactory
				.decodeFile(Environment.getExternalStorageDirectory()
						+ "/com.mellelia.ue/photo/cacheimage.jpg");
		image.setImageBitmap(cacheimage);
		share_text.setText(R.string.show_release_share);
		share_text.setTextSize(12);
		share_text.setGravity(Gravity.CENTER);
		share_text.setTextColor(Color.WHITE);
		// The share button is sized to 42 by 27.5 dp, converted to pixels for the current screen.
		share_text.getLayoutParams().width = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42,
						getResources().getDisplayMetrics());
		share_text.getLayoutParams().height = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27.5f,
						getResources().getDisplayMetrics());
		share_text.setBackgroundResource(R.drawable.recognized_selector);
		// The field is emptied and focused, and the soft keyboard is toggled so the user can type
		// at once.
		content.setText("");
		content.requestFocusFromTouch();
		InputMethodManager inputMgr = (InputMethodManager)mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMgr.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);

		// Only platforms with a live token hide their binding label and restore the saved check
		// state. The state defaults to "1", so a newly bound platform starts checked.
		if (OauthHelper.isAuthenticatedAndTokenNotExpired(mActivity,
				SHARE_MEDIA.SINA)) {
			weibo_binding.setVisibility(View.GONE);
			if (AppInforUtil.getWeiboCheckState(mActivity, "weibo", "1")
					.equals("1")) {
				weibo_check.setVisibility(View.VISIBLE);
			} else {
				weibo_check.setVisibility(View.GONE);
			}
		}
		if (OauthHelper.isAuthenticatedAndTokenNotExpired(mActivity,
				SHARE_MEDIA.TENCENT)) {
			qq_binding.setVisibility(View.GONE);
			if (AppInforUtil.getWeiboCheckState(mActivity, "qq", "1").equals(
					"1")) {
				qq_check.setVisibility(View.VISIBLE);
			} else {
				qq_check.setVisibility(View.GONE);
			}
		}

		back_text.setOnClickListener(this);
		share_text.setOnClickListener(this);
		weibo_layout.setOnClickListener(this);
		qq_layout.setOnClickListener(this);
	}

	@Override
	public void onHide() {

	}

	@Override
	public void onShow() {

	}

	@Override
	public void delete_show() {

	}

	@Override
	public void onCancel(SHARE_MEDIA arg0) {

	}

	@Override
	public void onComplete(Bundle bundle, SHARE_MEDIA arg1) {
		// Authorization counts as done only when the returned bundle holds a non-blank uid. The
		// platform is then shown as bound and checked, and that state is saved.
		String uid = bundle == null ? null : bundle.getString("uid");
		if (uid != null && !TextUtils.isEmpty(uid.trim())) {
			if (arg1 == SHARE_MEDIA.SINA) {
				weibo_binding.setVisibility(View.GONE);
				weibo_check.setVisibility(View.VISIBLE);
				AppInforUtil.setWeiboCheckState(mActivity, "weibo", "1");
			} else if (arg1 == SHARE_MEDIA.TENCENT) {
				qq_binding.setVisibility(View.GONE);
				qq_check.setVisibility(View.VISIBLE);
				AppInforUtil.setWeiboCheckState(mActivity, "qq", "1");
			}
		}
	}

	@Override
	public void onError(SocializeException arg0, SHARE_MEDIA arg1) {

	}

	@Override
	public void onStart(SHARE_MEDIA arg0) {

	}

	private Handler showreleaseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHARE_RESULT:
				// The check marks choose the targets: only Sina, only Tencent, or both. With
				// neither checked, nothing is reposted, but the navigation and reset below still
				// run.
				if (weibo_check.getVisibility() == View.VISIBLE
						&& qq_check.getVisibility() == View.GONE) {
					SynWeibo(SHARE_MEDIA.SINA);
				} else if (qq_check.getVisibility() == View.VISIBLE
						&& weibo_check.getVisibility() == View.GONE) {
					SynWeibo(SHARE_MEDIA.TENCENT);
				} else if (weibo_check.getVisibility() == View.VISIBLE
						&& qq_check.getVisibility() == View.VISIBLE) {
					SynWeibo(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
				}
				mActivity.show_fragment(MainApplication.getFragmentEntity(ShowListFragment.class.getName()), 0, 0);
				mActivity.needBack = true;
				// The text and sid are cleared so the next post starts empty.
				content.setText("");
				sid = "";
				break;
			default:
				break;
			}
		}
	};
}
