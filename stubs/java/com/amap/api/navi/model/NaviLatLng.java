// Stand-in for the AMap navigation SDK (com.amap.api.navi), which no registry here serves.
package com.amap.api.navi.model;

/**
 * A point of a route (latitude, longitude in degrees).
 */
public class NaviLatLng {

	private double latitude;
	private double longitude;

	public NaviLatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
