// Stand-in for the AMap location SDK: a fix, with its coordinates and the city it lies in.
package com.amap.api.location;

public class AMapLocation {
	private String city;
	private double latitude, longitude;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
