/*
 * Bottom sheet offering camera or album. onCreate pins the window to the bottom at full width and
 * sends all three rows to onClick, which closes the dialog and calls the matching listener method.
 */
package com.obbero.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.obbero.KeepCoolProject.R;

/**
 * 底部选择图片来源：拍照 / 从相册选择 / 取消。选择后关闭对话框并回调。
 */
public class SelectImageDialog extends Dialog implements View.OnClickListener {
	private ItemClickListener itemClickListener;

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public interface ItemClickListener {
		void album();

		void takephoto();
	}

	public SelectImageDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_image);
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		// Overrides the theme's window width so the sheet spans the screen while its height
		// follows the content.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		findViewById(R.id.tv_takephoto).setOnClickListener(this);
		findViewById(R.id.tv_album).setOnClickListener(this);
		findViewById(R.id.tv_image_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// Without a listener the options just close the dialog.
		if (itemClickListener == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.tv_takephoto:
			itemClickListener.takephoto();
			break;
		case R.id.tv_album:
			itemClickListener.album();
			break;
		// Cancel ends here: the dialog is closed and no method is called, since the listener has
		// no cancel callback.
		default:
			break;
		}
	}
}
