/*
 * Fetches a restaurant's photos with MapImageAsyncTask and shows them in a ViewPager, with a
 * caption for the current page. OnSuccess parses the reply with Gson and sends either the photo
 * array or the error code to galleryHandler. The handler fills data, sets the adapter and captions
 * page 0. The adapter and onPageSelected both read the same data list, so captions match pages.
 */
package com.mellelia.ue.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.adapter.GalleryViewPagerAdapter;
import com.mellelia.ue.callback.OnResultListener;
import com.mellelia.ue.entity.MapImageResult;
import com.mellelia.ue.task.BaseAsyncTask;
import com.mellelia.ue.task.MapImageAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Photo gallery of the restaurant whose id comes in extra "id". Each page shows a photo with its
 * name, price and description; a tap on a photo closes the gallery.
 */
@SuppressLint("HandlerLeak")
public class GalleryActivity extends BaseActivity implements OnResultListener, ViewPager.OnPageChangeListener {

	/**
	 * Values of Message.what: the photos arrived or the server returned an error code.
	 */
	private static final int DATA_RESULT = 0;
	private static final int ERROR_MESSAGE = 1;

	public ViewPager mViewPager;
	private TextView name, price, desc;
	/**
	 * Only appended to; one task runs per onCreate, so it fills once.
	 */
	private ArrayList<MapImageResult.Res> data = new ArrayList<MapImageResult.Res>();

	/** OnSuccess runs on a pool thread: the views change here. */
	private Handler galleryHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == DATA_RESULT) {
				data.addAll(Arrays.asList((MapImageResult.Res[]) msg.obj));
				mViewPager.setAdapter(new GalleryViewPagerAdapter(GalleryActivity.this, data));
				// An empty list would fail on data.get(0), hence the check.
				if (!data.isEmpty())
					onPageSelected(0);
			} else {
				// msg.arg2 holds the server code; for example 215 shows 没有找到相关内容.
				mToast.setText(MainApplication.CheckResultCode(GalleryActivity.this, msg.arg2)).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);
		// false hides the status bar, so the gallery fills the screen.
		setTitlebar(false);
		mViewPager = (ViewPager) findViewById(R.id.gallery_viewpager);
		name = (TextView) findViewById(R.id.gallery_name);
		price = (TextView) findViewById(R.id.gallery_price);
		desc = (TextView) findViewById(R.id.gallery_desc);
		// The listener is set before the adapter so every page change updates the caption.
		mViewPager.setOnPageChangeListener(this);
		MapImageAsyncTask task = new MapImageAsyncTask(this);
		task.setResultListener(this);
		// The restaurant id goes to the task as given; a missing extra passes null.
		task.execute(getIntent().getStringExtra("id"));
	}

	public void onClick(View v) {
		finish();
	}

	@Override
	public void OnSuccess(BaseAsyncTask task, String result) {
		MapImageResult res = gson.fromJson(result, MapImageResult.class);
		Message msg = galleryHandler.obtainMessage();
		// Only code 0 counts as success.
		if (MainApplication.CheckResultCode(this, res.code) == null) {
			msg.what = DATA_RESULT;
			msg.obj = res.res;
		} else {
			msg.what = ERROR_MESSAGE;
			// The code travels in arg2 for the handler to turn into text.
			msg.arg2 = res.code;
		}
		galleryHandler.sendMessage(msg);
	}

	@Override
	public void OnFailed(BaseAsyncTask task, String msg) {
	}

	@Override
	public void onPageSelected(int position) {
		MapImageResult.Res res = data.get(position);
		name.setText(res.name);
		// A price of "28" shows "￥28"; null or empty shows nothing.
		price.setText(TextUtils.isEmpty(res.price) ? "" : "￥" + res.price);
		desc.setText(res.desc);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
