/*
 * Builds Dialogs in MyDialogStyle around a caller's view, either centred with a width given in dp
 * or as a full-width strip at the bottom. Neither method shows the dialog.
 */
package com.obbero.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.obbero.KeepCoolProject.R;

/**
 * 自定义内容的对话框; 只创建不显示, 由调用者 show()
 */
public class DialogUtil {

	/**
	 * 居中的对话框
	 *
	 * @param width 宽度(dp)
	 */
	public static Dialog showDialogCenter(Context context, View view, int width) {
		Dialog dialog = new Dialog(context, R.style.MyDialogStyle);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		// The width is converted from dp to px with the screen density, e.g. 280 dp at density 2
		// gives 560 px; the height follows the content.
		window.setLayout(ScreenUtil.dip2px(context, width),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		return dialog;
	}

	/**
	 * 屏幕底部通栏的对话框
	 */
	public static Dialog showDialogBottom(Context context, View view) {
		Dialog dialog = new Dialog(context, R.style.MyDialogStyle);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		return dialog;
	}
}
