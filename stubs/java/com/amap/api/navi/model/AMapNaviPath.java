// Stand-in for the AMap navigation SDK (com.amap.api.navi), which no registry here serves.
package com.amap.api.navi.model;

/**
 * The planned route: from the position fix to the end point, with its length in metres (straight
 * line; there is no road data here).
 */
public class AMapNaviPath {

	private final NaviLatLng startPoint;
	private final NaviLatLng endPoint;
	private final int allLength;

	public AMapNaviPath(NaviLatLng startPoint, NaviLatLng endPoint, int allLength) {
		this.startPoint = startPoint;
		this.endPoint = endPoint;
		this.allLength = allLength;
	}

	public NaviLatLng getStartPoint() {
		return startPoint;
	}

	public NaviLatLng getEndPoint() {
		return endPoint;
	}

	public int getAllLength() {
		return allLength;
	}
}
