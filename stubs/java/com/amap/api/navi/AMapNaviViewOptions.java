// Stand-in for the AMap navigation SDK (com.amap.api.navi), which no registry here serves.
package com.amap.api.navi;

/**
 * Display options of the navigation view; the stand-in view has no settings menu to show or hide.
 */
public class AMapNaviViewOptions {

	public void setSettingMenuEnabled(boolean enabled) {
	}
}
