/*
 * Renders shared parking spaces from VillageDepotBean.ListEntity rows held by reference, so the
 * caller changes the rows by editing that list and notifying. getView fills a recycled row with
 * the address, the distance in meters, an underground or above-ground label from stall_type, and a
 * charge line built from price, unit and time window. Only the detail text forwards taps,
 * reporting the row position to the listener.
 */
package com.obbero.keepcool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbero.KeepCoolProject.R;
import com.obbero.keepcool.listener.ListItemClickListener;
import com.obbero.keepcool.model.VillageDepotBean;

import java.util.List;

public class CarportShareAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Context context;
	private List<VillageDepotBean.ListEntity> list;
	private ListItemClickListener listItemClickListener;
	static class ViewHolder {
		TextView tv_carport_name;
		TextView tv_distance;
		TextView tv_carport_type;
		TextView tv_detail;
		TextView tv_lease_type;
		TextView tv_charge_standard;
	}

	public CarportShareAdapter(Context context, List<VillageDepotBean.ListEntity> list,
			ListItemClickListener listItemClickListener) {
		this.context = context;
		this.list = list;
		this.layoutInflater = LayoutInflater.from(context);
		this.listItemClickListener = listItemClickListener;
	}

	@Override
	public int getCount() {
		// The list must be non-null, and its current size is read on every call.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.lv_carport_share_item,
					null);
			holder = new ViewHolder();
			holder.tv_carport_name = (TextView) convertView
					.findViewById(R.id.tv_carport_name);
			holder.tv_distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			holder.tv_carport_type = (TextView) convertView
					.findViewById(R.id.tv_carport_type);
			holder.tv_detail = (TextView) convertView
					.findViewById(R.id.tv_detail);
			holder.tv_lease_type = (TextView) convertView
					.findViewById(R.id.tv_lease_type);
			holder.tv_charge_standard = (TextView) convertView
					.findViewById(R.id.tv_charge_standard);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The listener is reattached on each bind so that the captured position follows the
		// recycled row.
		holder.tv_detail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listItemClickListener != null)
					listItemClickListener.onItemClick(position);
			}
		});

		VillageDepotBean.ListEntity detailBean = list.get(position);
		holder.tv_carport_name.setText(detailBean.getStall_address());
		// For example, a distance of 350 is shown as "距您: 350米".
		holder.tv_distance.setText("距您: " + detailBean.getDistance() + "米");

		// Only the exact string "1" gives "地下", and any other value, including "2" or an empty
		// string, gives "地上". A null stall_type throws on equals.
		holder.tv_carport_type.setText(detailBean.getStall_type().equals("1") ? "地下"
				: "地上");

		// Types other than 1 and 2 leave this and the lease type label empty. Example: price 5,
		// type 2, times 08:00 and 18:00 give "5元/天 (08:00-18:00)". With an unknown type the same
		// values give "5元/ (08:00-18:00)".
		String unit = "";
		// The label is cleared first so a recycled row does not keep the previous row's label when
		// the type is neither 1 nor 2.
		holder.tv_lease_type.setText("");
		// The lease label and the price unit differ here: type 1 labels the lease "天" but prices
		// per "60分钟".
		if (detailBean.getType() == 1) {//1：为天
			unit = "60分钟";
			holder.tv_lease_type.setText("天");
		}else if (detailBean.getType() == 2) {//2：为月
			// Type 2 labels the lease "月" but prices per "天".
			unit = "天";
			holder.tv_lease_type.setText("月");
		}

		holder.tv_charge_standard.setText(detailBean.getPrice() + "元/"
				+ unit + " (" + detailBean.getStart_time() + "-"
				+ detailBean.getEnd_time() + ")");

		return convertView;
	}

}
