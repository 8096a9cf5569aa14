/*
 * Gives a Calendar set to the current date and time in the default time zone and locale.
 */
package com.obbero.utils;

import java.util.Calendar;

/**
 * 日期工具
 */
public class DateUtil {

	/**
	 * 当前日期时间
	 */
	public static Calendar getTodayDate() {
		return Calendar.getInstance();
	}
}
