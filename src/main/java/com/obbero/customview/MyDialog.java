/*
 * Confirmation dialog: the caller passes the message, the theme and an optional right-button
 * label, sets an ItemClickListener, then shows it. onCreate binds the layout and routes both
 * buttons to onClick, which maps them to left() or right().
 */
package com.obbero.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obbero.KeepCoolProject.R;
import com.obbero.utils.StringUtil;

/**
 * 两个按钮的确认对话框(布局 dialog_public)：左边取消，右边确认。
 * btnText 为右边按钮文字，为空时用布局里的文字。点击任一按钮先关闭对话框再回调。
 */
public class MyDialog extends Dialog implements View.OnClickListener {
	private String content;
	private String rightText;

	private ItemClickListener itemClickListener;

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public interface ItemClickListener {
		void left();

		void right();
	}

	public MyDialog(Context context, String content, int theme, String btnText) {
		super(context, theme);
		this.content = content;
		this.rightText = btnText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_public);
		// Tapping outside closes the dialog without calling either listener method.
		setCanceledOnTouchOutside(true);
		TextView tv_content = (TextView) findViewById(R.id.tv_content);
		Button btn_left = (Button) findViewById(R.id.btn_left);
		Button btn_right = (Button) findViewById(R.id.btn_right);
		tv_content.setText(content);
		// rightText is only read here, so it takes effect when the dialog is first created.
		if (!StringUtil.isEmpty(rightText)) {
			btn_right.setText(rightText);
		}
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dismissed before the null check, so the buttons close the dialog even when no listener
		// is set.
		dismiss();
		if (itemClickListener == null) {
			return;
		}
		// Any click other than btn_left counts as right.
		if (v.getId() == R.id.btn_left) {
			itemClickListener.left();
		} else {
			itemClickListener.right();
		}
	}
}
