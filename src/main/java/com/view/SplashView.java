package com.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.mellelia.ue.R;

import java.io.File;

/**
 * Splash ad of the React Native host: an image, the downloaded (else streamed) video or a banner, with a countdown on a
 * skip button. A click on the ad, a skip or the end of the countdown goes to the listener.
 */
public class SplashView extends FrameLayout {

	public interface OnSplashViewActionListener {
		void onSplashImageClick(String url);

		void onSplashViewDismiss(boolean initiativeDismiss);
	}

	private final boolean isImage;
	private final ImageView image, banner;
	private final VideoView video;
	private final TextView skip;
	private int duration;
	private String url;
	private OnSplashViewActionListener listener;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (--duration <= 0) {
				dismiss(false);
			} else {
				setDuration(duration);
				postDelayed(this, 1000);
			}
		}
	};

	public SplashView(Activity activity, boolean isImage) {
		super(activity);
		this.isImage = isImage;
		LayoutInflater.from(activity).inflate(R.layout.splash_view, this);
		image = (ImageView) findViewById(R.id.splash_image);
		video = (VideoView) findViewById(R.id.splash_video);
		banner = (ImageView) findViewById(R.id.splash_banner);
		skip = (TextView) findViewById(R.id.splash_skip);
		(isImage ? video : image).setVisibility(GONE);
		OnClickListener click = v -> {
			removeCallbacks(tick);
			if (listener != null) listener.onSplashImageClick(url);
		};
		image.setOnClickListener(click);
		video.setOnClickListener(click);
		banner.setOnClickListener(click);
		skip.setOnClickListener(v -> dismiss(true));
		video.setOnErrorListener((mp, what, extra) -> true);
	}

	private void dismiss(boolean initiative) {
		removeCallbacks(tick);
		if (listener != null) listener.onSplashViewDismiss(initiative);
	}

	/** Seconds left; the countdown runs while the view is shown. */
	public void setDuration(int duration) {
		this.duration = duration;
		skip.setText("跳过 " + duration);
	}

	public int getDuration() {
		return duration;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		postDelayed(tick, 1000);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(tick);
		super.onDetachedFromWindow();
	}

	/** The video plays from the file the host downloaded for this URL, or streams until it has. */
	public void setImageUrl(String url) {
		this.url = url;
		if (isImage) {
			Glide.with(getContext()).load(url).into(image);
		} else {
			File file = new File(Environment.getExternalStorageDirectory(), "legendzest/SplashVideo.mp4");
			boolean saved = file.exists() && url.equals(getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getString("url", ""));
			video.setVideoURI(saved ? Uri.fromFile(file) : Uri.parse(url));
			video.start();
		}
	}

	/** A banner at the bottom; time, when a number, is how many seconds it shows. */
	public void setBannerView(String url, String time) {
		if (this.url == null) this.url = url;
		banner.setVisibility(VISIBLE);
		Glide.with(getContext()).load(url).into(banner);
		try {
			setDuration(Integer.parseInt(time));
		} catch (NumberFormatException e) {
		}
	}

	/** "1" top left, "2" top right, "3" bottom left, "4" bottom right. */
	public void setSkipButtonPosition(String position) {
		LayoutParams lp = (LayoutParams) skip.getLayoutParams();
		lp.gravity = ("3".equals(position) || "4".equals(position) ? Gravity.BOTTOM : Gravity.TOP)
				| ("1".equals(position) || "3".equals(position) ? Gravity.LEFT : Gravity.RIGHT);
		skip.setLayoutParams(lp);
	}

	public void setOnSplashImageClickListener(OnSplashViewActionListener listener) {
		this.listener = listener;
	}
}
