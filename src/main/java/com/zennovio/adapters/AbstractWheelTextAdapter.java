/*
 * Gives wheel adapters a single-line, centred TextView for each item, reusing the passed view when
 * it is a TextView and otherwise creating a styled one. Subclasses only supply the item count and
 * getItemText. It also keeps the DataSetObservers that WheelView registers in setViewAdapter, in a
 * list created on first registration.
 */
package com.zennovio.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 以 TextView 显示每一项文字(getItemText)的滚轮适配器基类。
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	/** 默认文字颜色 */
	public static final int DEFAULT_TEXT_COLOR = 0xFF333333;
	/** 默认文字大小 (sp) */
	public static final int DEFAULT_TEXT_SIZE = 18;
	/** 项的上下边距 (dp) */
	private static final int ITEM_PADDING = 8;

	protected Context context;
	private List<DataSetObserver> datasetObservers;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 返回指定索引项的文字
	 * @param index the item index
	 * @return the text of specified items
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An out-of-range index gives null instead of throwing.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// Reuse keeps one TextView per wheel row and changes only its text, so every view keeps
		// the style set when it was created.
		TextView textView = convertView instanceof TextView ? (TextView) convertView : createTextView();
		CharSequence text = getItemText(index);
		textView.setText(text == null ? "" : text);
		return textView;
	}

	/**
	 * 没有空项视图
	 */
	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	private TextView createTextView() {
		TextView textView = new TextView(context);
		// 复用时 setText 需要 LayoutParams
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// 8 dp at density 2 gives 16 px above and 16 px below. Together with the text, this sets
		// the item height that WheelView measures.
		int padding = (int) (ITEM_PADDING * context.getResources().getDisplayMetrics().density);
		textView.setPadding(0, padding, 0, padding);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(DEFAULT_TEXT_COLOR);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
		textView.setMaxLines(1);
		return textView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// The list is created lazily, and unregistering before any registration does nothing.
		if (datasetObservers == null) {
			datasetObservers = new ArrayList<DataSetObserver>();
		}
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (datasetObservers != null) {
			datasetObservers.remove(observer);
		}
	}
}
