// Stand-in for the AMap map SDK (see MapView): a marker on the map.
package com.amap.api.maps.model;

import android.view.View;

public class Marker {
	private final View view;
	private final String title, snippet;
	private LatLng position;

	public Marker(View view, MarkerOptions options) {
		this.view = view;
		position = options.position;
		title = options.title;
		snippet = options.snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		view.invalidate();
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
