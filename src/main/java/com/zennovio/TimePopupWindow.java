/*
 * Builds a bottom popup with year, month and day wheels filled with labelled numbers, starts them
 * at today's date, and reports the chosen date as a Date at midnight in the default zone. The day
 * wheel depends on the other two: every change of the year or month rebuilds it with the right
 * number of days and keeps the chosen day where it still exists. Listeners are added only after
 * the initial positions are set, so setting those positions triggers no rebuild.
 */
package com.zennovio;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.obbero.KeepCoolProject.R;
import com.zennovio.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 底部日期选择窗口：年、月、日三个滚轮，初始为今天。点“确定”回调所选日期(当天 0 点)并关闭。
 */
public class TimePopupWindow extends PopupWindow implements View.OnClickListener, OnWheelChangedListener {
	private static final int START_YEAR = 1990;
	private static final int END_YEAR = 2100;

	/**
	 * 选择的列，目前只有年月日
	 */
	public enum Type {
		YEAR_MONTH_DAY
	}

	private Context context;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private OnTimeSelectListener timeSelectListener;

	public TimePopupWindow(Context context, Type type) {
		super(context);
		this.context = context;
		View rootView = LayoutInflater.from(context).inflate(R.layout.pop_time_picker, null);
		wv_year = (WheelView) rootView.findViewById(R.id.wv_year);
		wv_month = (WheelView) rootView.findViewById(R.id.wv_month);
		wv_day = (WheelView) rootView.findViewById(R.id.wv_day);
		rootView.findViewById(R.id.tv_pop_cancel).setOnClickListener(this);
		rootView.findViewById(R.id.tv_pop_confirm).setOnClickListener(this);
		setContentView(rootView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.PopupBottomAnimation);

		Calendar today = Calendar.getInstance();
		wv_year.setViewAdapter(new ArrayWheelAdapter<String>(context, numbers(START_YEAR, END_YEAR, "年")));
		// Indexes are 0-based: the year index is the year minus START_YEAR, the month index equals
		// Calendar.MONTH (0 for January), and the day index is the day of the month minus 1.
		wv_year.setCurrentItem(today.get(Calendar.YEAR) - START_YEAR);
		wv_month.setViewAdapter(new ArrayWheelAdapter<String>(context, numbers(1, 12, "月")));
		wv_month.setCurrentItem(today.get(Calendar.MONTH));
		// updateDays must run before the day is set, because the day wheel has no adapter until
		// then and setCurrentItem ignores calls on an empty wheel.
		updateDays();
		wv_day.setCurrentItem(today.get(Calendar.DAY_OF_MONTH) - 1);
		wv_year.addChangingListener(this);
		wv_month.addChangingListener(this);
	}

	public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
		this.timeSelectListener = timeSelectListener;
	}

	private static ArrayList<String> numbers(int from, int to, String unit) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = from; i <= to; i++) {
			list.add(i + unit);
		}
		return list;
	}

	/**
	 * 按所选年月设置日的滚轮，当前日超出当月天数时选最后一天
	 */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// clear() drops the current time, so only the chosen year, the month and day 1 count
		// toward getActualMaximum.
		calendar.clear();
		calendar.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Keeps the old index where it still fits. Day 31 (index 30) becomes index 29 when
		// switching to a 30-day month, and index 28 in a 29-day February.
		int day = Math.min(wv_day.getCurrentItem(), days - 1);
		wv_day.setViewAdapter(new ArrayWheelAdapter<String>(context, numbers(1, days, "日")));
		// The new adapter leaves currentItem as it was, so this call only moves it when the clamp
		// changed it.
		wv_day.setCurrentItem(day);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		updateDays();
	}

	@Override
	public void onClick(View v) {
		// Any other click, including cancel, only dismisses the popup.
		if (v.getId() == R.id.tv_pop_confirm && timeSelectListener != null) {
			Calendar calendar = Calendar.getInstance();
			// clear() zeroes the time fields, so the reported Date is midnight of the chosen day
			// with no milliseconds.
			calendar.clear();
			calendar.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(),
					wv_day.getCurrentItem() + 1);
			timeSelectListener.onTimeSelect(calendar.getTime());
		}
		dismiss();
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}
}
