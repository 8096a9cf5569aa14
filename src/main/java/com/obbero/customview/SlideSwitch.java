/*
 * Draws a rounded track, green when on and grey when off, with a white knob at the matching end;
 * the default size is 52×32 dp. A touch is judged on release from its horizontal travel, and only
 * a change made by the user reaches the listener.
 */
package com.obbero.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动开关：点击(或滑过)切换开/关，用户切换时回调 SlideListener.open()/close()。
 * setState 只改变显示状态，不回调。
 */
public class SlideSwitch extends View {
	private static final int COLOR_OPEN = 0xFF4CD964;
	private static final int COLOR_CLOSE = 0xFFDDDDDD;

	private boolean isOpen;
	private SlideListener slideListener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();
	private float downX;

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface SlideListener {
		void open();

		void close();
	}

	public void setSlideListener(SlideListener slideListener) {
		this.slideListener = slideListener;
	}

	public void setState(boolean isOpen) {
		this.isOpen = isOpen;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (32 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float w = getWidth();
		float r = h / 2;
		paint.setColor(isOpen ? COLOR_OPEN : COLOR_CLOSE);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(0xFFFFFFFF);
		// The knob's radius is r-2, leaving a 2 px rim of track colour; its centre at r or w-r
		// puts it against the track's end.
		canvas.drawCircle(isOpen ? w - r : r, r, r - 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets the touch go to the parent while disabled.
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			// 向右滑打开，向左滑关闭，点击切换
			boolean open = Math.abs(dx) < getWidth() / 4f ? !isOpen : dx > 0;
			// Swiping toward the current state changes nothing and calls no listener.
			if (open != isOpen) {
				setState(open);
				if (slideListener != null) {
					if (open) {
						slideListener.open();
					} else {
						slideListener.close();
					}
				}
			}
			break;
		default:
			break;
		}
		// Returning true makes this view receive the UP that follows the DOWN.
		return true;
	}
}
