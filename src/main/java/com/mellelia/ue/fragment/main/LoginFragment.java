/*
 * Signs a user in either with a phone number and password or through Sina Weibo, then goes back to
 * the screen shown before. Phone login checks the two fields and runs LoginAsyncTask. Weibo login
 * runs through doOauthVerify, onComplete with the bundle, getPlatformInfo, then onComplete with
 * the map, which starts LoginUserauthAsyncTask. Both tasks report to OnSuccess, which stores the
 * returned ids plus either the phone number or the Weibo avatar. It chooses between them by
 * whether account_str is empty, so that member is the state the two paths share.
 */
package com.mellelia.ue.fragment.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.callback.OnResultListener;
import com.mellelia.ue.entity.FragmentEntity;
import com.mellelia.ue.entity.LoginResult;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.fragment.register.RegisterFragment;
import com.mellelia.ue.task.BaseAsyncTask;
import com.mellelia.ue.task.LoginAsyncTask;
import com.mellelia.ue.task.LoginUserauthAsyncTask;
import com.mellelia.ue.util.AppInforUtil;
import com.mellelia.ue.util.TextChangeUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

@SuppressLint("HandlerLeak")
public class LoginFragment extends BaseFragment implements View.OnClickListener,
		OnResultListener ,SocializeListeners.UMAuthListener, SocializeListeners.UMDataListener{
	private TextView login;
	private TextView regist;
	private TextView forget_pass;
	private ImageView titlebar_back;
	private TextView titlebar_text;
	/**
	 * check_EditText writes these from the fields even when validation then fails; OnSuccess reads
	 * account_str after the task returns.
	 */
	private String account_str, password_srt;
	private EditText account, password;
	private LinearLayout weibo_login;
	/**
	 * Screen shown before login, captured once in onActivityCreated; null means back is handled by
	 * the activity instead of returning to a fragment.
	 */
	private FragmentEntity lastFragment;

	/**
	 * Weibo uid, screen name and avatar URL filled by the platform-info callback and sent to
	 * LoginUserauthAsyncTask; img_url is also saved on success.
	 */
	private String d_uid;
	private String img_url;
	private String uname;
	/**
	 * Umeng social controller used for both the OAuth step and the profile fetch.
	 */
	private UMSocialService mController;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.login, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Captured here once, so later changes to the activity's last_fragment do not change where
		// back leads; the same value is also published on MainApplication.
		lastFragment = mActivity.last_fragment;
		MainApplication.befor_login_fragment=mActivity.last_fragment;
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		// With no earlier screen there is nothing to return to, so the activity's needBack flag is
		// cleared.
		if(lastFragment==null){
			mActivity.needBack=false;
		}
		initView();
		// Posted rather than run directly, so the fields are cleared after this method returns and
		// account_str starts as null.
		loginhandler.sendEmptyMessage(0);
	}
	@Override
	public void onResume() {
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
			titlebar_back = (ImageView) getView().findViewById(
					R.id.titlebar_leftslidebtn);
			regist = (TextView)getView().findViewById(R.id.titlebar_rightslidebtn);
			titlebar_text = (TextView) getView().findViewById(
					R.id.titlebar_text);
			login = (TextView) getView().findViewById(R.id.login_login);
			weibo_login = (LinearLayout) getView().findViewById(R.id.login_sina);
			forget_pass=(TextView)getView().findViewById(R.id.login_forgetpwd);
			account=(EditText)getView().findViewById(R.id.login_account);
			password=(EditText)getView().findViewById(R.id.login_password);
			
			regist.setText(R.string.login_regist);
			regist.setGravity(Gravity.CENTER);
			regist.setTextColor(0xffffffff);
			// 42 by 27.5 dp converted to pixels; at density 2.0 this gives 84 by 55 px, and the
			// int cast drops fractions, e.g. 41.25 becomes 41 at density 1.5.
			regist.getLayoutParams().width=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, this.getResources().getDisplayMetrics());
			regist.getLayoutParams().height=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27.5f, this.getResources().getDisplayMetrics());
			titlebar_text.setText(R.string.login_title);
			titlebar_back.setVisibility(View.VISIBLE);
			titlebar_back.setImageResource(R.drawable.login_back);
			titlebar_back.setBackgroundDrawable(null);
			// The back icon's margins are zeroed and replaced by horizontal padding, which lies
			// inside the view and so widens its touch area.
			RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) titlebar_back.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			titlebar_back.setLayoutParams(params);
			titlebar_back.setPadding(((int)getResources().getDimension(R.dimen.titlebar_login_margin)), 0, 
					((int)getResources().getDimension(R.dimen.titlebar_login_margin)), 0);
			regist.setBackgroundResource(R.drawable.recognized_selector);
			password.addTextChangedListener(TextChangeUtil.MyWatcher(password, null, true, true, null));	
			// With long-click disabled, the text-selection and copy/paste menu does not open on
			// the password field.
			password.setLongClickable(false);
			titlebar_back.setOnClickListener(this);
			regist.setOnClickListener(this);
			login.setOnClickListener(this);
			weibo_login.setOnClickListener(this);
			forget_pass.setOnClickListener(this);

	}

	@Override
	public void onBackPress() {
		// Back returns to the captured screen with the up_to_down animation and turns needBack on
		// again; otherwise the activity's own back handling runs.
		if(lastFragment!=null){
			mActivity.show_fragment(lastFragment, R.anim.unanimation, R.anim.up_to_down);
			mActivity.needBack=true;
		}else{
			mActivity.onBackPressed();
		}
	}
	// Clears the entered credentials; a null account_str marks the next login as a Weibo login
	private Handler loginhandler  =new Handler(){
		public void handleMessage(Message msg) {
			account.setText("");
			account_str=null;
			password.setText("");
		};
	};

	/**
	 * Runs only when check_EditText passes; the task's result comes back to OnSuccess through the
	 * listener.
	 */
	private void login() {
		if (check_EditText()) {
			LoginAsyncTask login = new LoginAsyncTask(mActivity);
			login.setResultListener(this);
			login.execute(account_str, password_srt);
		}

	}
	private void UserAutherLogin(){
		// a phone attempt before may have left its account: this login is stored as Weibo
		account_str=null;
		LoginUserauthAsyncTask task=new LoginUserauthAsyncTask(mActivity);
		task.setResultListener(this);
		// Sends the values stored by the platform-info callback; this task's result also lands in
		// OnSuccess.
		task.execute(d_uid,uname,img_url,"1");
	}
	/**
	 * Returns true only when both fields are non-empty and the account passes
	 * MainApplication.isPhoneNumberValid; each failure shows its own toast and stops the login.
	 */
	private boolean check_EditText() {
		account_str = account.getText().toString();
		password_srt = password.getText().toString();
		if (TextUtils.isEmpty(account_str) || TextUtils.isEmpty(password_srt)) {
			mActivity.mToast.setText(R.string.login_empty).show();
			return false;
		} else {
			if (!MainApplication.isPhoneNumberValid(account_str)) {
				mActivity.mToast.setText(R.string.phone_error).show();
				return false;
			}
		}
		return true;
	}

	@Override
	public void onHide() {
		
	}

	@Override
	public void onShow() {
		// Each time the screen reappears, needBack follows whether an earlier screen exists, and
		// both inputs are emptied.
		if(lastFragment!=null){
			mActivity.needBack=true;
		}else{
			mActivity.needBack=false;
		}
		password.setText("");
		account.setText("");
	}

	@Override
	public void onClick(View v) {
		if (v == login) {
			login();
		} else if (v == regist) {
			// Register and forgot-password open the same RegisterFragment entry; only the
			// isFrogetPsw flag set just before differs.
			MainApplication.isFrogetPsw=false;
			mActivity.change_fragment(MainApplication.getFragmentEntity(RegisterFragment.class.getName()), false, false, false, true, 0, 0);
			mActivity.needBack=true;
		} else if(v==forget_pass){
			MainApplication.isFrogetPsw=true;
			mActivity.change_fragment(MainApplication.getFragmentEntity(RegisterFragment.class.getName()), false, false, false, true, 0, 0);
			mActivity.needBack=true;
		}else if (v == titlebar_back) {
			onBackPress();
		}else if(v==weibo_login){
			// Starts Sina OAuth with this fragment as listener; success continues in
			// onComplete(Bundle, SHARE_MEDIA).
			mController.doOauthVerify(mActivity, SHARE_MEDIA.SINA, this);
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void OnSuccess(BaseAsyncTask task, String result) {
		// Both login tasks return the same LoginResult JSON, so one parse serves both paths.
		if (task instanceof LoginAsyncTask || task instanceof LoginUserauthAsyncTask) {
			LoginResult loginResult = mActivity.gson.fromJson(result,
					LoginResult.class);
			// A null from CheckResultCode is treated as success here.
			if (MainApplication.CheckResultCode(mActivity, loginResult.code) == null) {
				AppInforUtil.setUID(mActivity, loginResult.res.uid);
				AppInforUtil.setUUID(mActivity, loginResult.res.uuid);
				// An empty account_str means the Weibo path ran, so the avatar and the Weibo flag
				// are stored instead of a phone number.
				if(!TextUtils.isEmpty(account_str)){
					AppInforUtil.setPhone(mActivity, account_str);
				}else{
					AppInforUtil.setImg_url(mActivity, img_url);
					AppInforUtil.setIsWeibo(mActivity, true);
				}
				MainApplication.needRefrshMain=true;
				// The clearing is posted, so it happens after this method returns; the main screen
				// is flagged to refresh before returning to the earlier screen.
				loginhandler.sendEmptyMessage(0);
				onBackPress();
			} else {
				// Error codes go to the shared handler as what ERROR_MESSAGE, with the code in arg2.
				Message msg = mHandler.obtainMessage();
				msg.arg2 = loginResult.code;
				msg.what = ERROR_MESSAGE;
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void OnFailed(BaseAsyncTask task, String result) {

	}

	@Override
	public void onCancel(SHARE_MEDIA platform) {
		
	}
	@Override
	public void onComplete(Bundle value, SHARE_MEDIA platform) {
		// Profile info is fetched only when OAuth returned a non-empty uid; otherwise nothing
		// happens and no message is shown.
		if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
			mController.getPlatformInfo(mActivity, platform, this);
		}
	}
	@Override
	public void onError(SocializeException e, SHARE_MEDIA platform) {
		
	}
	@Override
	public void onStart(SHARE_MEDIA platform) {
		
	}
	@Override
	public void delete_show() {
		
	}
	@Override
	public void onComplete(int status, Map<String, Object> info) {
		// Only status 200 with a map goes on to log in; any other outcome shows the
		// sina_login_error toast.
		if (status == 200 && info != null) {
			 // String.valueOf turns a missing key into the text "null" rather than a null
			 // reference, so these fields are never null after this.
			 d_uid = String.valueOf(info.get("uid"));
			 uname =String.valueOf(info.get("screen_name"));
			 img_url =String.valueOf(info.get("profile_image_url"));
			 UserAutherLogin();
        } else {
        	mActivity.mToast.setText(R.string.sina_login_error).show();
        }
	}
}
