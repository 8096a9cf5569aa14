/*
 * Shows exactly one company-parking row, inflated from a layout whose five text views are cached
 * in a holder stored in the view tag. The adapter keeps no data of its own. getView only hands the
 * control button to the CompanyParkingListener with type 0 and the row position, and leaves the
 * caller to fill text or attach click handling. That call runs on every bind, so the listener is
 * invoked again each time the list redraws the row.
 */
package com.obbero.keepcool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbero.KeepCoolProject.R;

public class CompanyParkingAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Context context;

	/**
	 * This must be non-null because getView calls it without a check.
	 */
	private CompanyParkingListener listener;

	public CompanyParkingAdapter(Context context, CompanyParkingListener listener) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.listener = listener;
	}

	public interface CompanyParkingListener {
		/**
		 * 
		 * @param view
		 * @param type
		 *            0: 单点控制(领用车位) 1：批量控制 2：联系电话（车主当前车位）3：（车锁授权）
		 * @param position
		 */
		void companyParkingListener(View view, int type, int position);
	}

	@Override
	public int getCount() {
		// There is a single row, so getView only ever sees position 0.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		TextView tvCompanyName;
		TextView tvBackgroung;
		TextView tvPortNum;
		TextView tvLockPosition;
		TextView btnControl;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_company_parking,
					null);
			holder = new ViewHolder();
			holder.tvCompanyName = (TextView) convertView
					.findViewById(R.id.tv_company_name);
			holder.tvBackgroung = (TextView) convertView
					.findViewById(R.id.tv_background);
			holder.tvPortNum = (TextView) convertView
					.findViewById(R.id.tv_carport_number);
			holder.tvLockPosition = (TextView) convertView
					.findViewById(R.id.tv_parking_position);
			holder.btnControl = (TextView) convertView
					.findViewById(R.id.btn_company_contral);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The type passed is always 0, the single-point control entry in the interface's table.
		listener.companyParkingListener(holder.btnControl, 0, position);
		return convertView;
	}

}
