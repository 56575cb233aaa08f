// Stand-in for the AMap map SDK (see MapView): the map's camera, markers and click listener.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain state MapView draws from (camera, markers, tap listener); unlike AMap, no map tiles are
 * loaded.
 */
public class AMap {
	final List<Marker> markers = new ArrayList<>();
	LatLng target = new LatLng(0, 0);
	float zoom = 10;
	OnMapClickListener clickListener;
	private final MapView view;

	AMap(MapView view) {
		this.view = view;
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	public void moveCamera(CameraUpdate update) {
		target = update.target;
		zoom = update.zoom;
		view.invalidate();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(view, options);
		markers.add(marker);
		view.invalidate();
		return marker;
	}
}
