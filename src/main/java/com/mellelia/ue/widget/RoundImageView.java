package com.mellelia.ue.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn clipped to a rectangle whose corners are rounded one by one. No corner is
 * rounded until it is switched on.
 */
public class RoundImageView extends ImageView {

	private float roundpix;
	private boolean leftUp, leftDown, rightUp, rightDown;
	private Path path = new Path();
	private RectF rect = new RectF();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Corner radius in pixels. */
	public void setRoundpix(int px) {
		roundpix = px;
		invalidate();
	}

	public void RoundLeftUp(boolean round) {
		leftUp = round;
		invalidate();
	}

	public void RoundLeftDown(boolean round) {
		leftDown = round;
		invalidate();
	}

	public void RoundRightUp(boolean round) {
		rightUp = round;
		invalidate();
	}

	public void RoundRightDown(boolean round) {
		rightDown = round;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float lu = leftUp ? roundpix : 0, ru = rightUp ? roundpix : 0;
		float rd = rightDown ? roundpix : 0, ld = leftDown ? roundpix : 0;
		int saved = canvas.save();
		if (lu + ru + rd + ld > 0) {
			path.reset();
			rect.set(0, 0, getWidth(), getHeight());
			// Radii go clockwise from the top left corner.
			path.addRoundRect(rect, new float[] { lu, lu, ru, ru, rd, rd, ld, ld }, Path.Direction.CW);
			canvas.clipPath(path);
		}
		super.onDraw(canvas);
		canvas.restoreToCount(saved);
	}
}
