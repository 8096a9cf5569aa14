/*
 * Draws the 27 index letters in equal vertical slots and maps a touch's height to a slot. While
 * the finger is down it tints the background and highlights the slot. On entering a new slot it
 * scans the list adapter for the first ContactBean with that sort letter and selects that row.
 * Lifting the finger clears the highlight.
 */
package com.obbero.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obbero.keepcool.model.ContactBean;

/**
 * 联系人列表右侧的 A-Z、# 字母索引。按住字母时把所设 ListView 跳到该字母的第一个联系人。
 */
public class SideBar extends View {
	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private ListView listView;
	// 当前按住的字母，-1 为没有
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each letter gets height/27, with its baseline a quarter slot above the slot's bottom;
		// e.g. 540 px gives 20 px slots and A's baseline at 15.
		float singleHeight = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? 0xFF1E88E5 : 0xFF666666);
			canvas.drawText(LETTERS[i], getWidth() / 2f, singleHeight * (i + 1) - singleHeight / 4, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: y 270 in a 540 px view gives 13, the letter N. Truncation toward zero makes
		// touches just above the top count as A; values past the end are ignored below.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(0x00000000);
			choose = -1;
			invalidate();
			break;
		default:
			setBackgroundColor(0x22000000);
			// Only a change of slot scrolls and redraws, so sliding within one letter does not
			// select the row again.
			if (c != choose && c >= 0 && c < LETTERS.length) {
				choose = c;
				scrollToLetter(LETTERS[c]);
				invalidate();
			}
			break;
		}
		return true;
	}

	/**
	 * 列表跳到第一个索引字母为 letter 的联系人(列表的位置含头部视图)
	 */
	private void scrollToLetter(String letter) {
		if (listView == null || listView.getAdapter() == null) {
			return;
		}
		ListAdapter adapter = listView.getAdapter();
		// Scans in adapter order; a letter with no contacts leaves the list where it is.
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof ContactBean && letter.equals(((ContactBean) item).getSortLetters())) {
				listView.setSelection(i);
				return;
			}
		}
	}
}
