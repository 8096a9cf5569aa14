/*
 * Dialog that shows a text passed at construction with one confirm button, stretched to full
 * screen width and cancelable by touching outside. The confirm button calls the listener set
 * through setListener, and the dialog does not dismiss itself on confirm.
 */
package com.obbero.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.obbero.KeepCoolProject.R;

public class OrderDialog extends Dialog implements View.OnClickListener {
	private TextView tv_content;
	private Button btn_ok;

	private String content;

	private ItemClickListener itemClickListener;

	public void setListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public interface ItemClickListener {
		void onConfirm();
	}

	/**
	 * The text is only applied in init() during onCreate, so it is fixed once the dialog is first
	 * shown.
	 */
	public OrderDialog(Context context, int theme, String content) {
		super(context, theme);
		this.content = content;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		setContentView(R.layout.dialog_order);
		setCanceledOnTouchOutside(true);

		init();
	}

	private void init() {
		btn_ok = (Button) findViewById(R.id.btn_ok);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_content.setText(content);

		btn_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// With no listener set, pressing confirm does nothing.
			if (itemClickListener != null) {
				itemClickListener.onConfirm();
			}
			break;

		default:
			break;
		}

	}
}
