// Stand-in for the AMap navigation SDK (com.amap.api.navi), which no registry here serves.
package com.amap.api.navi;

/**
 * Events of the navigation view, delivered on the main thread.
 */
public interface AMapNaviViewListener {

	void onNaviViewLoaded();
}
