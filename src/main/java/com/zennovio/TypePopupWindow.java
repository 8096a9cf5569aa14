/*
 * Shows a single-wheel bottom picker. setPicker loads the option texts and selects the first, and
 * setSelectOptions may then move the selection. Confirm reports the chosen index to the listener
 * before dismissing; cancel, or confirm with no listener, only dismisses.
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

/**
 * 底部单列选择窗口：一个滚轮列出 setPicker 的文字，点“确定”回调所选索引并关闭，点“取消”只关闭。
 */
public class TypePopupWindow extends PopupWindow implements View.OnClickListener {
	private Context context;
	private WheelView wv_option;
	private OnTypeSelectListener typeSelectListener;

	public TypePopupWindow(Context context) {
		super(context);
		this.context = context;
		View rootView = LayoutInflater.from(context).inflate(R.layout.pop_type_picker, null);
		wv_option = (WheelView) rootView.findViewById(R.id.wv_option);
		rootView.findViewById(R.id.tv_pop_cancel).setOnClickListener(this);
		rootView.findViewById(R.id.tv_pop_confirm).setOnClickListener(this);
		setContentView(rootView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.PopupBottomAnimation);
	}

	/**
	 * 设置选项，选中第一项
	 * @param items 选项文字
	 * @param cyclic 是否循环滚动
	 */
	public void setPicker(ArrayList<String> items, boolean cyclic) {
		wv_option.setViewAdapter(new ArrayWheelAdapter<String>(context, items));
		wv_option.setCyclic(cyclic);
		// Call setPicker before setSelectOptions, because setCurrentItem ignores indexes outside
		// the loaded items unless the wheel is cyclic.
		wv_option.setCurrentItem(0);
	}

	/**
	 * 设置选中项
	 */
	public void setSelectOptions(int option) {
		// An index outside the items is ignored on a non-cyclic wheel and wrapped on a cyclic one.
		wv_option.setCurrentItem(option);
	}

	public void setOntypeSelectListener(OnTypeSelectListener typeSelectListener) {
		this.typeSelectListener = typeSelectListener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_pop_confirm && typeSelectListener != null) {
			// Reports the index, not the text, so the caller maps it back to its own list.
			typeSelectListener.onTypeSelected(wv_option.getCurrentItem());
		}
		dismiss();
	}

	public interface OnTypeSelectListener {
		void onTypeSelected(int options);
	}
}
