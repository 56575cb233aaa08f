/*
 * Start screen that, on each resume, seeds missing device and user identifiers and requests the
 * splash ad. Two seconds later it moves on to WelcomeFragment on first use or to AdFragment
 * afterwards. This class's own mHandler handles the ad response, recording the ad's url and id in
 * MainApplication. It downloads the splash picture to external storage only when the picture's
 * update time changed or the file is missing. The picture is written as a JPEG, either straight
 * from loadDrawable's return value or from the imageLoaded callback.
 */
package com.mellelia.ue.fragment.main;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.entity.AdResult;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.task.AdAsyncTask;
import com.mellelia.ue.task.BaseAsyncTask;
import com.mellelia.ue.util.AppInforUtil;
import com.mellelia.ue.util.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

/***
 * 开始
 * 
 ***/
@SuppressLint("HandlerLeak")
public class StartFragment extends BaseFragment implements ImageLoader.ImageCallBack {

	/**
	 * What-codes for this class's own mHandler.
	 */
	private final int	START_AD		= 1;
	private final int	START_WELCOME	= 2;
	private final int	SHANPIC_RESULT	= 3;
	/**
	 * Splash picture file on external storage, set again on every resume before the ad request
	 * starts.
	 */
	private File f;
	private ImageLoader loader;

	public StartFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.start, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(mActivity);
		loader = new ImageLoader();
		initAPP();
		f = new File(Environment.getExternalStorageDirectory() + "/com.mellelia.ue/photo/shanping");
		getData();
		// The first-use flag is cleared as soon as it is read, so only the first start goes to
		// WelcomeFragment; both routes wait 2000 ms.
		if (AppInforUtil.getFirstUse(mActivity, StartFragment.class.getName())) {
			mHandler.sendEmptyMessageDelayed(START_WELCOME, 2000);
			AppInforUtil.setFirstUse(mActivity, StartFragment.class.getName(), false);
		} else {
			mHandler.sendEmptyMessageDelayed(START_AD, 2000);
		}
		super.onResume();
	}

	private void initAPP() {
		// The device id is generated once as a random UUID, while the other three ids are only
		// seeded with empty strings when they are absent.
		if (AppInforUtil.getDeivce(mActivity) == null) {
			AppInforUtil.setDeivce(mActivity, UUID.randomUUID().toString());
		}
		if (AppInforUtil.getUID(mActivity) == null) {
			AppInforUtil.setUID(mActivity, "");
		}
		if (AppInforUtil.getUUID(mActivity) == null) {
			AppInforUtil.setUUID(mActivity, "");
		}
		if (AppInforUtil.getGetui(mActivity) == null) {
			AppInforUtil.setGetui(mActivity, "");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(mActivity);
	}

	private void getData() {
		// 广告
		AdAsyncTask adTask = new AdAsyncTask(mActivity);
		adTask.setResultListener(this);
		adTask.setNeedLoading(false);
		adTask.execute(MainApplication.SCREEN_SIZE);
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
	public void OnSuccess(BaseAsyncTask task, String result) {
		// 广告
		if (task instanceof AdAsyncTask) {
			AdResult adResult = mActivity.gson.fromJson(result, AdResult.class);
			// Success goes to this class's handler; errors go to super.mHandler because the
			// private mHandler field here hides the base class's one.
			if (MainApplication.CheckResultCode(mActivity, adResult.code) == null) {
				Message msg = mHandler.obtainMessage();
				msg.obj = adResult;
				msg.what = SHANPIC_RESULT;
				mHandler.sendMessage(msg);
			} else {
				Message msg = super.mHandler.obtainMessage();
				msg.arg2 = adResult.code;
				msg.what = ERROR_MESSAGE;
				super.mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void OnFailed(BaseAsyncTask task, String result) {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void initView() {

	}

	/**
	 * Hides BaseFragment's mHandler and handles only the three codes above.
	 */
	private Handler	mHandler	= new Handler() {
							public void handleMessage(Message msg) {
								switch (msg.what) {
								case START_AD:
									mActivity.change_fragment(MainApplication.getFragmentEntity(AdFragment.class.getName()), false, true, true, true, 0, 0);
									break;
								case START_WELCOME:
									mActivity.change_fragment(MainApplication.getFragmentEntity(WelcomeFragment.class.getName()), false, true, true, true, 0, 0);
									break;
								case SHANPIC_RESULT:
									AdResult result = (AdResult) msg.obj;
									if (result!=null) {
										MainApplication.shaping_url = result.res.url;
										MainApplication.shaping_id = result.res.id;
										// The download is skipped only when the saved update time
										// equals the server's and the file exists; the new time is
										// stored before downloading.
										if (!(AppInforUtil.getshanpic_maxtime(mActivity).equals(result.res.update_time) && f.exists())) {
											AppInforUtil.setshanpic_maxtime(mActivity, result.res.update_time);
											// A non-null return is saved at once, and the
											// imageLoaded(Bitmap, String) callback also saves any
											// bitmap it delivers.
											Bitmap bmp = loader.loadDrawable(mActivity, "http://manage.example/" + result.res.pic, StartFragment.this);
											if (bmp != null) {
												saveShanpic(bmp);
											}
										}
									}
								}
							};
						};

	@Override
	public void imageLoaded(Bitmap data, int position) {

	}

	@Override
	public void imageLoaded(Bitmap data, String imageUrl) {
		if (data != null) {
			saveShanpic(data);
		}
	}

	/**
	 * Overwrites f with a quality-100 JPEG, creating parent folders first. On any exception the
	 * stored update time is reset, so it no longer vouches for a file that was not written.
	 */
	private void saveShanpic(Bitmap bmp) {
		try {
			if (!f.exists()) {
				f.getParentFile().mkdirs();
				f.createNewFile();
			}
			FileOutputStream output = new FileOutputStream(f);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
			output.close();

		} catch (Exception e) {
			AppInforUtil.setshanpic_maxtime(mActivity, "");
			e.printStackTrace();
		}

	}
}
