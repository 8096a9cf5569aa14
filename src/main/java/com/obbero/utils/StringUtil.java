/*
 * Small string checks and formatting: emptiness, the shape of a phone number, dropping a zero
 * fraction from doubles, and a watcher that keeps price input to two decimals.
 */
package com.obbero.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 字符串校验与格式化
 */
public class StringUtil {

	/**
	 * null, 空白 或 "null" 都算空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0 || "null".equals(str);
	}

	/**
	 * 手机号: 1开头的11位数字
	 */
	public static boolean isPhoneNumber(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	/**
	 * 整数不带小数点: 5.0 -> "5", 5.5 -> "5.5"
	 */
	public static String doubleTrans(double d) {
		if (d == (long) d) {
			return String.valueOf((long) d);
		}
		return String.valueOf(d);
	}

	/**
	 * 价格输入: 最多两位小数, 以"."开头时补"0"
	 */
	public static void setPricePoint(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if (text.startsWith(".")) {
					// Inserting runs afterTextChanged again with the new "0." text, so this pass
					// returns and leaves the decimal check to that call.
					s.insert(0, "0");
					return;
				}
				int point = text.indexOf(".");
				// For "12.345" the point is at index 2 and three digits follow it, so everything
				// from index 5 is removed, giving "12.34". Longer pasted tails are cut the same
				// way.
				if (point >= 0 && text.length() - point - 1 > 2) {
					s.delete(point + 3, text.length());
				}
			}
		});
	}
}
