/*
 * Static helpers that set Chinese pull-to-refresh labels on a PullToRefreshListView and stamp its
 * last-updated text with the current time.
 */
package com.obbero.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class PullToRefreshViewUtils {
	/**
	 * 设置汉字
	 * @param mLV
	 */
	public static void setText(PullToRefreshListView mLV) {
		// Pull labels are set separately for the pull-up and pull-down layouts, while the release
		// and refreshing labels are shared by both.
		mLV.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");
		mLV.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		mLV.getLoadingLayoutProxy(true, true).setReleaseLabel("放开以刷新...");
		mLV.getLoadingLayoutProxy(true, true).setRefreshingLabel("正在加载...");
	}

	/**
	 * 设置更新时间
	 * @param context
	 * @param mLV
	 */
	public static void setDataTime(Context context, PullToRefreshListView mLV) {
		// Shows both date and time in abbreviated form; call this after each refresh.
		String data = DateUtils.formatDateTime(context, System.currentTimeMillis(),
		        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		mLV.getLoadingLayoutProxy().setLastUpdatedLabel("更新时间:" + data);
	}
}
