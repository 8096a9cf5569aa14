/*
 * Supplies a grid of ten floor-tag cells with no data list behind them, reusing each inflated cell
 * through a holder kept in the view tag. The caller marks one position with setSelectedPostion and
 * then refreshes the list so that getView can apply it. The marked cell loses its border drawable
 * and every other cell gets the blue border. A tap on a cell's tag is passed to the click listener
 * with that cell's position.
 */
package com.obbero.keepcool.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbero.KeepCoolProject.R;
import com.obbero.keepcool.listener.ListItemClickListener;

public class CarportFloorAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Context context;
	private ListItemClickListener listItemClickListener;
	/**
	 * The value -1 matches no position from 0 to 9, so until a selection is set every cell gets
	 * the blue border.
	 */
	private int selectedPostion = -1;
	static class ViewHolder {
		TextView tv_floor_tag;
	}

	public CarportFloorAdapter(Context context,
			ListItemClickListener listItemClickListener) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.listItemClickListener = listItemClickListener;
	}

	public void setSelectedPostion(int selectedPostion) {
		this.selectedPostion = selectedPostion;
	}

	@Override
	public int getCount() {
		// The count is fixed and does not come from data, which is why getItem returns null and
		// every id is 0.
		return 10;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.gv_item_carport, null);
			holder = new ViewHolder();
			holder.tv_floor_tag = (TextView) convertView
					.findViewById(R.id.tv_floor_tag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the background because a recycled cell keeps whatever the previous
		// position gave it. For example, with 3 selected, the view that showed 3 gets the blue
		// border back when it is reused at position 7.
		if (selectedPostion == position)
			holder.tv_floor_tag.setBackground(null);
		else
			holder.tv_floor_tag.setBackground(context.getResources()
					.getDrawable(R.drawable.blue_border_shape));

		// A fresh listener is attached on each bind so the captured position is the row now shown,
		// not the row the recycled view first held.
		holder.tv_floor_tag.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listItemClickListener != null)
					listItemClickListener.onItemClick(position);
			}
		});
		return convertView;
	}

}
