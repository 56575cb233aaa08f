package com.mellelia.ue.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch with its own listener. A tap toggles it; setCheck tells the listener on every
 * call, even when the state stays the same, but only once a listener is set.
 */
public class SwitchButton extends View {

	public interface OnChangeListener {
		void onChange(SwitchButton sb, boolean state);
	}

	private boolean check;
	private OnChangeListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnChangeListener(OnChangeListener listener) {
		this.listener = listener;
	}

	public void setCheck(boolean check) {
		this.check = check;
		invalidate();
		if (listener != null)
			listener.onChange(this, check);
	}

	public boolean getCheck() {
		return check;
	}

	@Override
	public boolean performClick() {
		setCheck(!check);
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * d), widthMeasureSpec), resolveSize((int) (28 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawSwitch(canvas, paint, check, getWidth(), getHeight());
	}

	/** A green track with the knob on the right when on, a grey one with the knob on the left when off. */
	static void drawSwitch(Canvas canvas, Paint paint, boolean on, int w, int h) {
		float r = h / 2f;
		paint.setColor(on ? 0xFF4CBB4C : 0xFFBBBBBB);
		canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
		paint.setColor(0xFFFFFFFF);
		canvas.drawCircle(on ? w - r : r, r, r - 3, paint);
	}
}
