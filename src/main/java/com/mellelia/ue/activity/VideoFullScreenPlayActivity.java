/*
 * Plays the video whose address arrives in the "url" intent extra, full screen in a VideoView with
 * a MediaController, and warns by toast when auto-rotation is off or the device is not on Wi-Fi.
 * onCreate binds the views before setController starts playback. The loading spinner stays until
 * onPrepared, and reaching the end of the video leaves the screen as back does. The title bar and
 * divider follow the orientation and the controller: touches show or hide them, and a delayed
 * handler message hides them again. A "can't play" dialog offers to hand the same address to
 * another app.
 */
package com.mellelia.ue.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.mellelia.ue.R;
import com.mellelia.ue.util.network.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class VideoFullScreenPlayActivity extends BaseActivity implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, View.OnClickListener, View.OnTouchListener {

	private VideoView mVideo;
	private ProgressBar loadding;
	private String video_url;
	// Dialog id passed to showDialog and matched in onCreateDialog.
	private final int CAN_NOT_PLAY_DIALOG = 1;
	private MediaController controller;
	private TextView titlebar_text,back_text,donot_play;
	private ImageView titlebar_back;
	private RelativeLayout titlebar;
	private LinearLayout divider;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitlebar(false);
		setContentView(R.layout.video_layout);
		video_url = getIntent().getStringExtra("url");
		// The default of -100 is returned when the setting cannot be read, and only 1 means
		// rotation is on, so -100 also shows the warning.
		int autoRotate = Settings.System.getInt(getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, -100);
		if (autoRotate != 1) {
			Toast.makeText(this, "手机已关闭屏幕旋转功能，无法横屏观看视频。",
					Toast.LENGTH_SHORT).show();
		}
		if (!NetworkUtil.isWifi(this)) {
			Toast.makeText(this, "您现在处于2G/3G网络环境，观看视频会产生费用",
					Toast.LENGTH_SHORT).show();
		}
		// This order is required: setController uses mVideo, which initView assigns. With no "url"
		// extra, setController throws and onCreate fails.
		initView();
		setController();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape hides the title bar and divider and portrait shows them again; any other
		// orientation value leaves both unchanged.
		if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
			titlebar.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		} else if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
			titlebar.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);;
		}
		super.onConfigurationChanged(newConfig);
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

	// Replaces the title bar's back image with a text back button and turns the right-hand button
	// into the "can't play" entry. This activity handles the clicks, touches and player events.
	private void initView() {
		mVideo = (VideoView) findViewById(R.id.full_screen_video);
		loadding = (ProgressBar) findViewById(R.id.full_screen_loading);
		titlebar_text = (TextView) findViewById(R.id.titlebar_text);
		titlebar_back = (ImageView) findViewById(R.id.titlebar_leftslidebtn);
		back_text = (TextView) findViewById(R.id.titlebar_leftslidetext);
		titlebar = (RelativeLayout) findViewById(R.id.full_screen_video_titlebar);
		divider = (LinearLayout)findViewById(R.id.full_screen_video_divider);
		donot_play = (TextView)findViewById(R.id.titlebar_rightslidebtn);
		titlebar_text.setText("");
		back_text.setText(R.string.back);
		back_text.setTextColor(getResources().getColor(R.color.white));
		titlebar_text.setTextColor(getResources().getColor(R.color.userinfo_unrecognized));
		titlebar_back.setVisibility(View.GONE);
		back_text.setVisibility(View.VISIBLE);
		back_text.setBackgroundResource(R.drawable.back_btn_selector);
		donot_play.setVisibility(View.VISIBLE);
		donot_play.setText(R.string.donot_play);
		donot_play.setBackgroundDrawable(null);
		back_text.setOnClickListener(this);
		mVideo.setOnPreparedListener(this);
		mVideo.setOnCompletionListener(this);
		mVideo.setOnTouchListener(this);
		donot_play.setOnClickListener(this);
	}

	private void setController() {
		controller = new MediaController(this);
		mVideo.setMediaController(controller);
		if (video_url == null) {
			throw new IllegalArgumentException("video url is null");
		} else {
			mVideo.setVideoURI(Uri.parse(video_url));
			// VideoView defers the start until the media is prepared, so this can be called right
			// after setting the URI.
			mVideo.start();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		loadding.setVisibility(View.GONE);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case CAN_NOT_PLAY_DIALOG:
			builder.setTitle(getString(R.string.donot_play));
			builder.setMessage(R.string.donot_play_message);
			builder.setPositiveButton(getString(R.string.play_video),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Hands the address to another app as video/mp4, then pauses in-app
							// playback so both do not play at once.
							playVideo(video_url);
							mVideo.pause();
						}

					});
			builder.setNegativeButton(getString(R.string.know),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}

					});
			break;
		}
		// An id other than CAN_NOT_PLAY_DIALOG still returns a dialog, with no title or buttons
		// set.
		return builder.create();
	}

	// 视频不支持本地播放，使用其他playervideo播放
	private void playVideo(String videoPath) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(videoPath), "video/mp4");
		startActivity(intent);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The end of playback is handled the same way as pressing back.
		onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if(v == back_text){
			onBackPressed();
		}else if(v == donot_play){
			showDialog(CAN_NOT_PLAY_DIALOG);
		}
	}
	
	// Any message hides the bar. Only what 0 is sent, and onTouch cancels it by that value.
	private Handler video_handler = new Handler(){
		public void handleMessage(Message msg){
			titlebar.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v == mVideo){
			// When the controller is not showing, this touch is about to show it, so the bar
			// appears with it and hides after 3000 ms. Otherwise a pending hide is cancelled and
			// the bar is hidden at once.
			if(controller.isShowing() == false){
				titlebar.setVisibility(View.VISIBLE);
				divider.setVisibility(View.VISIBLE);
				video_handler.sendEmptyMessageDelayed(0, 3000);
			}else{
				video_handler.removeMessages(0);
				titlebar.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
			}
		}
		// Returning false lets the VideoView handle the touch itself, which is what toggles the
		// controller.
		return false;
	}
	
}
