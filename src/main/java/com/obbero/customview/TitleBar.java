/*
 * Compound view that inflates its own layout into itself, applies its XML attributes once in the
 * constructor, and forwards clicks on the two side areas to one TitleBarClickListener. Until
 * setTopBarClickListener is called, clicks do nothing.
 */
package com.obbero.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbero.KeepCoolProject.R;

/**
 * 通用标题栏：左侧返回区域(rl_left)，中间标题，右侧文字。
 * 布局属性: app:title_text, app:right_text, app:left_visible(默认 true), app:left_src(左侧图标，代替“返回”)。
 * 点击左右两侧交给 TitleBarClickListener。
 */
public class TitleBar extends RelativeLayout implements View.OnClickListener {
	private RelativeLayout rl_left;
	private RelativeLayout rl_right;
	private TextView tv_title;
	private TextView tv_right;

	private TitleBarClickListener listener;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot true adds the layout's children to this view, so the findViewById calls
		// below find them.
		LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
		// A background set in XML is kept; only a bar with none gets the default blue.
		if (getBackground() == null) {
			setBackgroundColor(0xFF1E88E5);
		}
		rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		rl_right = (RelativeLayout) findViewById(R.id.rl_right);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
		tv_title.setText(ta.getString(R.styleable.TitleBar_title_text));
		// Goes through setRight_text so a bar without right_text starts with the right area
		// hidden.
		setRight_text(ta.getString(R.styleable.TitleBar_right_text));
		rl_left.setVisibility(ta.getBoolean(R.styleable.TitleBar_left_visible, true) ? View.VISIBLE : View.GONE);
		Drawable leftSrc = ta.getDrawable(R.styleable.TitleBar_left_src);
		if (leftSrc != null) {
			((ImageView) findViewById(R.id.iv_left)).setImageDrawable(leftSrc);
			findViewById(R.id.tv_left).setVisibility(View.GONE);
		}
		// TypedArray is a shared resource and must be recycled once read.
		ta.recycle();

		rl_left.setOnClickListener(this);
		rl_right.setOnClickListener(this);
	}

	public void setTopBarClickListener(TitleBarClickListener listener) {
		this.listener = listener;
	}

	public void setTitle_text(String text) {
		tv_title.setText(text);
	}

	/**
	 * 右侧文字，为空时隐藏右侧区域
	 */
	public void setRight_text(String text) {
		tv_right.setText(text);
		rl_right.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (listener == null) {
			return;
		}
		// Matches on the container views themselves, so only the two side areas produce callbacks.
		if (v == rl_left) {
			listener.leftClick();
		} else if (v == rl_right) {
			listener.rightClick();
		}
	}

	public interface TitleBarClickListener {
		void leftClick();

		void rightClick();
	}
}
