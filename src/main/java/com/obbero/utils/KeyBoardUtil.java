/*
 * Hides the soft keyboard for the window of the activity's focused view. When nothing has focus it
 * does nothing, since there is no window token to pass.
 */
package com.obbero.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具
 */
public class KeyBoardUtil {

	/**
	 * 关闭软键盘 (当前有焦点的View所在的窗口)
	 */
	public static void hideSoftKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
