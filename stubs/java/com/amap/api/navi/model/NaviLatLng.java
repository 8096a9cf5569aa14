// Stand-in for the AMap navigation SDK (com.amap.api.navi), which no registry here serves.
package com.amap.api.navi.model;

/**
 * A point of a route (latitude, longitude in degrees). The stand-in engine has no road data and
 * plans no real route, so nothing reads the point back.
 */
public class NaviLatLng {

	public NaviLatLng(double latitude, double longitude) {
	}
}
