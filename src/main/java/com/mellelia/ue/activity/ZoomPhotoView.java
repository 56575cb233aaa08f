/*
 * Shows a single picture, from the "url" intent extra, in a zoomable image view behind the loading
 * dialog. If the loader returns a bitmap at once, it is shown and the dialog dismissed. Otherwise
 * the loader's callback posts the bitmap through the handler with a 1000 ms delay, and the handler
 * sets it and dismisses the dialog.
 */
package com.mellelia.ue.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mellelia.ue.R;
import com.mellelia.ue.util.ImageLoader;
import com.mellelia.ue.widget.TouchImageView;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("HandlerLeak")
public class ZoomPhotoView extends BaseActivity implements ImageLoader.ImageCallBack {

	private TouchImageView photo;
	private String url;
	private ImageLoader loader;
	private Handler zoomphotoHandler = new Handler(){
		public void handleMessage(Message msg){
			photo.setImageBitmap((Bitmap) msg.obj);
			mLoadingDialog.dismiss();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoom_photo);
		url = getIntent().getStringExtra("url");
		loader = new ImageLoader();
		photo = (TouchImageView) findViewById(R.id.zoom_photo_image);
		mLoadingDialog.show();
		Bitmap bmp = loader.loadDrawable(this, url, this);
		if(bmp != null){
			photo.setImageBitmap(bmp);
			mLoadingDialog.dismiss();
		}
		
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void imageLoaded(Bitmap data, int position) {
	}

	@Override
	public void imageLoaded(Bitmap data, String imageUrl) {
		if (data != null) {
			// A handler is used so the bitmap is set and the dialog dismissed from the main
			// thread's message queue.
			Message msg = zoomphotoHandler.obtainMessage();
			msg.what = 0;
			msg.obj = data;
			zoomphotoHandler.sendMessageDelayed(msg, 1000);
		} else {
			// No picture came: the screen is not left behind the loading dialog.
			mLoadingDialog.dismiss();
		}
	}

}
