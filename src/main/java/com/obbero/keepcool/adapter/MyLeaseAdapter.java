/*
 * Lists the user's leased-out carports, turning each detail bean into five lines of text: address,
 * underground or above ground, hourly or monthly lease, price per unit and lease period. The list
 * is held by reference and read by position on every bind.
 */
package com.obbero.keepcool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbero.KeepCoolProject.R;
import com.obbero.keepcool.model.CarPortBean;
import com.obbero.utils.Utils;

import java.util.List;

/**
 * 我的出租列表。列表按引用保存, 调用方修改后 notifyDataSetChanged。
 */
public class MyLeaseAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<CarPortBean.CarPortDetailBean> list;

	public MyLeaseAdapter(Context context, List<CarPortBean.CarPortDetailBean> list) {
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_my_lease, null);
			holder = new ViewHolder();
			holder.tv_carport_name = (TextView) convertView.findViewById(R.id.tv_carport_name);
			holder.tv_carport_type = (TextView) convertView.findViewById(R.id.tv_carport_type);
			holder.tv_lease_type = (TextView) convertView.findViewById(R.id.tv_lease_type);
			holder.tv_charge_standard = (TextView) convertView.findViewById(R.id.tv_charge_standard);
			holder.tv_lease_time = (TextView) convertView.findViewById(R.id.tv_lease_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CarPortBean.CarPortDetailBean detailBean = list.get(position);
		holder.tv_carport_name.setText(detailBean.getStall_address());
		// Only "1" shows as underground; any other value shows as above ground.
		holder.tv_carport_type.setText(detailBean.getStall_type().equals("1") ? "地下" : "地上");
		// 1：时段, 按60分钟计价 2：月段, 按天计价
		boolean hour = detailBean.getType() == 1;
		holder.tv_lease_type.setText(hour ? "时段" : "月段");
		// Price is joined as text, so price "5" gives "5元/60分钟" for type 1 and "5元/天" otherwise.
		holder.tv_charge_standard.setText(detailBean.getPrice() + "元/" + (hour ? "60分钟" : "天"));
		// 出租时间为秒数时显示日期, 否则原样显示
		String leaseTime = detailBean.getStart_time() + " -- " + detailBean.getEnd_time();
		// Appending "000" turns a seconds count into milliseconds, e.g. "1470000000" becomes
		// 1470000000000. If either value does not parse as a long, such as "08:00", the caught
		// exception leaves the raw "start -- end" text built above.
		try {
			leaseTime = Utils.LongTimeChange(Long.parseLong(detailBean.getStart_time() + "000"))
					+ " -- " + Utils.LongTimeChange(Long.parseLong(detailBean.getEnd_time() + "000"));
		} catch (Exception e) {
		}
		holder.tv_lease_time.setText(leaseTime);
		return convertView;
	}

	static class ViewHolder {
		TextView tv_carport_name, tv_carport_type, tv_lease_type, tv_charge_standard, tv_lease_time;
	}
}
