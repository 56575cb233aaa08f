package com.mellelia.ue.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its picture, zooms it with two fingers (up to four times) and pans it while
 * zoomed in.
 */
public class TouchImageView extends ImageView {

	private Matrix matrix = new Matrix();
	private ScaleGestureDetector scaleDetector;
	/** Zoom relative to the fitted picture. */
	private float scale = 1;
	private float lastX, lastY;
	private int lastCount;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float f = Math.max(1 / scale, Math.min(detector.getScaleFactor(), 4 / scale));
				scale *= f;
				matrix.postScale(f, f, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** Centres the picture, scaled to fit the view. */
	private void fit() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0)
			return;
		matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		scale = 1;
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Pans by the move of the fingers' centre; a change in finger count starts afresh.
		int n = event.getPointerCount();
		float x = 0, y = 0;
		for (int i = 0; i < n; i++) {
			x += event.getX(i) / n;
			y += event.getY(i) / n;
		}
		if (n == lastCount && event.getActionMasked() == MotionEvent.ACTION_MOVE && scale > 1) {
			matrix.postTranslate(x - lastX, y - lastY);
			setImageMatrix(matrix);
		}
		lastX = x;
		lastY = y;
		lastCount = n;
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			lastCount = 0;
			if (scale < 1.01f)
				fit();
		}
		return true;
	}
}
