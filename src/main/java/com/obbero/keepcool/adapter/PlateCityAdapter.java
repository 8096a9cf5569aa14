/*
 * Backs a grid of province abbreviations for a licence plate, with one cell highlighted at
 * checkPosition. Data arrives through notifyDataChange. setCheckPosition moves the highlight and
 * redraws every cell, and getView paints each cell as selected or not by comparing positions.
 */
package com.obbero.keepcool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbero.KeepCoolProject.R;

import java.util.ArrayList;

/**
 * 车牌省份简称网格, 选中的格子高亮 (默认第一个)
 */
public class PlateCityAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<String> list;
	/**
	 * Starts at 0, so the first cell is highlighted; a value outside the list leaves no cell
	 * highlighted.
	 */
	private int checkPosition = 0;

	public PlateCityAdapter(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		list = new ArrayList<String>();
	}

	public void notifyDataChange(ArrayList<String> list) {
		if (list != null) {
			this.list = list;
		}
		notifyDataSetChanged();
	}

	public void setCheckPosition(int checkPosition) {
		this.checkPosition = checkPosition;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_plate_city, null);
		}
		// The item layout's root must itself be a TextView, or this cast fails.
		TextView tvCity = (TextView) convertView;
		tvCity.setText(list.get(position));
		// 复用的格子两种状态都要重新设置
		if (position == checkPosition) {
			tvCity.setBackgroundResource(R.drawable.shape_round_bluebg);
			// The context is kept only to resolve these colours.
			tvCity.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			tvCity.setBackgroundResource(R.drawable.blue_border_shape);
			tvCity.setTextColor(context.getResources().getColor(R.color.blue));
		}
		return convertView;
	}
}
