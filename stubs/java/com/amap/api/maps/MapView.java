// Stand-in for the AMap map SDK's view (the map renderer is not served): a plain view that draws a grid around the
// camera's place with the markers on it, and hands a tap on to the OnMapClickListener as the place under it.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class MapView extends View {
	private final AMap map = new AMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE8F0E0);
		paint.setTextSize(32);
	}

	public AMap getMap() {
		return map;
	}

	/** Degrees a pixel spans at the camera's zoom (the world is 256 pixels wide at zoom 0). */
	private double scale() {
		return 360 / (256 * Math.pow(2, map.zoom));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(0xFFC8D8C0);
		for (int x = 0; x < getWidth(); x += 64) canvas.drawLine(x, 0, x, getHeight(), paint);
		for (int y = 0; y < getHeight(); y += 64) canvas.drawLine(0, y, getWidth(), y, paint);
		for (Marker m : map.markers) {
			float x = (float) (getWidth() / 2 + (m.getPosition().longitude - map.target.longitude) / scale());
			float y = (float) (getHeight() / 2 - (m.getPosition().latitude - map.target.latitude) / scale());
			paint.setColor(0xFFE53935);
			canvas.drawCircle(x, y, 12, paint);
			paint.setColor(0xFF333333);
			if (m.getTitle() != null) canvas.drawText(m.getTitle(), x + 20, y, paint);
			if (m.getSnippet() != null) canvas.drawText(m.getSnippet(), x + 20, y + 36, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && map.clickListener != null)
			map.clickListener.onMapClick(new LatLng(map.target.latitude - (event.getY() - getHeight() / 2) * scale(),
					map.target.longitude + (event.getX() - getWidth() / 2) * scale()));
		return true;
	}
}
