/*
 * Shows a fixed grid of six floor-tag cells using the same cell layout as the other floor adapter.
 * One selected position is drawn with a gray border and light gray text, and the rest are blue.
 * setSelectedPostion records the choice, and the caller must refresh the list for getView to apply
 * it. The constructor takes no click listener and getView attaches no click handler.
 */
package com.obbero.keepcool.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbero.KeepCoolProject.R;
import com.obbero.keepcool.listener.ListItemClickListener;

public class OrderCarportFloorAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Context context;
	private ListItemClickListener listItemClickListener;
	/**
	 * The value -1 matches none of positions 0 to 5, so every cell starts blue.
	 */
	private int selectedPostion = -1;
	static class ViewHolder {
		TextView tv_floor_tag;
	}

	public OrderCarportFloorAdapter(Context context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
	}

	public void setSelectedPostion(int selectedPostion) {
		this.selectedPostion = selectedPostion;
	}

	@Override
	public int getCount() {
		// The count is fixed, so getItem returns null and every id is 0.
		return 6;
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
		// Each branch sets both the background and the text color because recycled cells keep
		// prior styling. For example, when the selection moves from 2 to 4, cell 2 must be turned
		// blue again.
		if (selectedPostion == position){
			holder.tv_floor_tag.setBackground(context.getResources().getDrawable(R.drawable.gray_border_shape));
			holder.tv_floor_tag.setTextColor(context.getResources().getColor(R.color.lightgray));
		}else{
			holder.tv_floor_tag.setBackground(context.getResources().getDrawable(R.drawable.blue_border_shape));
			holder.tv_floor_tag.setTextColor(context.getResources().getColor(R.color.blue));
		}

		return convertView;
	}

}
