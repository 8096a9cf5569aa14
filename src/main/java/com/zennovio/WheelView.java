/*
 * Draws a vertical picker that shows the adapter's items around a centred current item, measured
 * as five items tall, and turns drags and flings into movement of scrollingOffset. doScroll is the
 * one place that moves content: it adds the pixel delta, turns whole items of offset into a new
 * currentItem, and keeps the remainder under half an item. Drags call it directly, while flings
 * and the snap-back run a Scroller whose steps computeScroll passes to doScroll. Listeners hear
 * every change of currentItem, whether it comes from code or from touch.
 */
package com.zennovio;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.zennovio.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮控件：竖排显示适配器的项，当前项居中，可拖动、快速滑动，停下时对齐到最近的项。
 * 当前项改变时通知 OnWheelChangedListener。
 */
public class WheelView extends View {
	/** 可见项数 */
	private static final int VISIBLE_ITEMS = 5;
	/** 对齐动画时长 */
	private static final int JUSTIFY_DURATION = 300;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private int itemHeight = 0;
	// 内容相对当前位置的偏移，正数向下
	private int scrollingOffset = 0;

	private Scroller scroller;
	private int lastScrollY;
	private GestureDetector gestureDetector;
	private Paint linePaint = new Paint();
	// 各显示位置复用的项视图
	private View[] itemViews = new View[VISIBLE_ITEMS + 2];

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Zeroing itemHeight makes the next getItemHeight measure item 0 again for the new
			// data.
			itemHeight = 0;
			requestLayout();
			invalidate();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// A fresh cache keeps views built by the old adapter from being reused by the new one.
		itemViews = new View[VISIBLE_ITEMS + 2];
		dataObserver.onChanged();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项(超出范围时循环滚轮取模，否则忽略)，停止正在进行的滚动
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// For example, index -1 with 12 items gives (-1 % 12 + 12) % 12 = 11.
			index = (index % count + count) % count;
		}
		// Stops any running fling or snap so it cannot move the wheel off the new item afterwards.
		scroller.forceFinished(true);
		scrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void changeCurrentItem(int index) {
		// Setting the same item calls no listener.
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int getItemHeight() {
		// Measured once from item 0 with no size limits and cached until the data changes. With no
		// items, or a measured height of 0, 40 dp is used instead.
		if (itemHeight == 0 && getItemsCount() > 0) {
			View view = viewAdapter.getItem(0, itemViews[0], null);
			itemViews[0] = view;
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemHeight = view.getMeasuredHeight();
		}
		return itemHeight > 0 ? itemHeight : (int) (40 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getItemsCount();
		int h = getItemHeight();
		int center = getHeight() / 2;
		// half = 3 draws positions -3 to 3, one row beyond each edge of the five visible items, so
		// rows sliding in during a scroll are already drawn.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half && count > 0; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			View view = viewAdapter.getItem(index, itemViews[i + half], null);
			itemViews[i + half] = view;
			view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			view.layout(0, 0, getWidth(), h);
			canvas.save();
			// The top of row i sits i item heights from the top of the centred row, shifted by the
			// offset. With h 80, height 400, i -1 and offset 10: 200-40-80+10 = 90.
			canvas.translate(0, center - h / 2 + i * h + scrollingOffset);
			view.draw(canvas);
			canvas.restore();
		}
		// 当前项上下的分隔线
		canvas.drawLine(0, center - h / 2, getWidth(), center - h / 2, linePaint);
		canvas.drawLine(0, center + h / 2, getWidth(), center + h / 2, linePaint);
	}

	/**
	 * 把内容移动 delta 像素，越过半项时改变当前项；非循环滚轮到两端时停住。
	 * @return 是否已到两端
	 */
	private boolean doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return true;
		}
		int h = getItemHeight();
		scrollingOffset += delta;
		// Whole items of offset become steps. With h 80, an offset of 130 rounds to 2, so
		// currentItem drops by 2 (content moves down to show earlier items) and the offset becomes
		// 130-160 = -30.
		int steps = Math.round((float) scrollingOffset / h);
		int pos = currentItem - steps;
		boolean atEnd = false;
		if (isCyclic) {
			pos = (pos % count + count) % count;
		} else if (pos < 0) {
			// At the first item, steps is cut to exactly what reaches index 0, and the leftover
			// offset is clamped below.
			steps = currentItem;
			pos = 0;
			atEnd = true;
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
			atEnd = true;
		}
		scrollingOffset -= steps * h;
		// 偏移保持在半项以内，对齐时不会越过半项而换项
		int max = h / 2 - 1;
		scrollingOffset = Math.max(-max, Math.min(max, scrollingOffset));
		changeCurrentItem(pos);
		invalidate();
		return atEnd;
	}

	/**
	 * 对齐到当前项
	 */
	private void justify() {
		if (scrollingOffset != 0) {
			lastScrollY = 0;
			// Animates the offset back to 0: the scroller runs from 0 to -scrollingOffset, and
			// computeScroll feeds its steps to doScroll.
			scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			// The scroller reports absolute positions, so only the change since the last step is
			// passed on.
			boolean atEnd = doScroll(y - lastScrollY);
			lastScrollY = y;
			// At an end of a non-cyclic wheel, or when the motion finishes, the wheel snaps to the
			// item. A new snap scroll keeps computeScroll running until the offset reaches 0.
			if (atEnd || scroller.isFinished()) {
				scroller.forceFinished(true);
				justify();
			} else {
				postInvalidate();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
			// Once movement starts, stops parents such as scroll views from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		gestureDetector.onTouchEvent(event);
		// gestureDetector has already handled the release, so a fling it started leaves the
		// scroller running and computeScroll snaps when that fling ends. Otherwise the wheel snaps
		// here.
		if (event.getAction() == MotionEvent.ACTION_UP && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			scroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceY is positive when the finger moves up, so it is negated to move the content
			// with the finger.
			doScroll(Math.round(-distanceY));
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			lastScrollY = 0;
			// Starts from 0 with practically no bounds. lastScrollY is reset so the first delta in
			// computeScroll is measured from 0.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
			invalidate();
			return true;
		}
	};
}
