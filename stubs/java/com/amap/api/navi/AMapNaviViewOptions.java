// Stand-in for the AMap navigation SDK (com.amap.api.navi), which no registry here serves.
package com.amap.api.navi;

/**
 * Display options of the navigation view.
 */
public class AMapNaviViewOptions {

	private boolean settingMenuEnabled = true;

	public void setSettingMenuEnabled(boolean enabled) {
		settingMenuEnabled = enabled;
	}
}
