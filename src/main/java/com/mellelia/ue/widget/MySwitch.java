/*
 * CompoundButton whose checked state is drawn by SwitchButton's shared routine instead of a button
 * drawable. Being clickable lets the base class toggle the state on a tap.
 */
package com.mellelia.ue.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * Drawn on/off switch that works as a CompoundButton: a tap toggles it and calls the
 * OnCheckedChangeListener.
 */
public class MySwitch extends CompoundButton {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MySwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		// Asks for 50 by 28 dp scaled by density; at density 2 that is 100 by 56 pixels, which
		// resolveSize trims to what the parent allows.
		setMeasuredDimension(resolveSize((int) (50 * d), widthMeasureSpec), resolveSize((int) (28 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		SwitchButton.drawSwitch(canvas, paint, isChecked(), getWidth(), getHeight());
	}
}
