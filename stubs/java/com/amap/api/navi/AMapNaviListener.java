// Stand-in for the AMap navigation SDK (com.amap.api.navi), which no registry here serves.
package com.amap.api.navi;

/**
 * Events of the navigation engine, delivered on the main thread.
 */
public interface AMapNaviListener {

	/** The engine is ready; routes can be calculated. */
	void onInitNaviSuccess();

	/** A route was planned; startNavi can follow it. */
	void onCalculateRouteSuccess();

	/** No route: the position could not be fixed. */
	void onCalculateRouteFailure();

	void onStartNavi(int type);
}
