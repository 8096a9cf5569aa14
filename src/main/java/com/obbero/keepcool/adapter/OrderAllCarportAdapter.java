/*
 * Lists carports from OrderAllCarportBean.CarportBean rows owned by the caller, each showing a
 * type label, the stall name and an order button. Rows are inflated once and reused through a
 * holder kept in the view tag. Pressing a row's order button reports that row's position to the
 * ListItemClickListener. Because getItem returns null, the caller looks the carport up in its own
 * list.
 */
package com.obbero.keepcool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obbero.KeepCoolProject.R;
import com.obbero.keepcool.listener.ListItemClickListener;
import com.obbero.keepcool.model.OrderAllCarportBean;

import java.util.List;

public class OrderAllCarportAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Context context;
	private List<OrderAllCarportBean.CarportBean> list;
	private ListItemClickListener listItemClickListener;

	static class ViewHolder {
		TextView tv_carport_type;
		TextView tv_carport_number;
		Button btn_order;
	}

	public OrderAllCarportAdapter(Context context,
			ListItemClickListener listItemClickListener,
			List<OrderAllCarportBean.CarportBean> list) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.listItemClickListener = listItemClickListener;
		// The list is held by reference, and getCount reads its current size on each call.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.lv_order_carport_item,
					null);
			holder = new ViewHolder();
			holder.tv_carport_type = (TextView) convertView
					.findViewById(R.id.tv_carport_type);
			holder.tv_carport_number = (TextView) convertView
					.findViewById(R.id.tv_carport_number);
			holder.btn_order = (Button) convertView.findViewById(R.id.btn_order);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		OrderAllCarportBean.CarportBean detailBean = list.get(position);
		// Only "1" gives "地下", any other value gives "地上", and a null stall_type throws.
		holder.tv_carport_type.setText(detailBean.getStall_type().equals("1")?"地下":"地上");
		holder.tv_carport_number.setText(detailBean.getStall_name());
		
		// The listener is rebuilt on each bind so a recycled button reports the position it now
		// shows.
		holder.btn_order.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listItemClickListener != null)
					listItemClickListener.onItemClick(position);
			}
		});

		return convertView;
	}

}
