/*
 * Shows the people a car lock has been shared with, one row of name and phone each. The adapter
 * starts with an empty list so it can be attached before data arrives. notifyDataChange swaps in a
 * new list and refreshes.
 */
package com.obbero.keepcool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbero.KeepCoolProject.R;
import com.obbero.keepcool.model.ShareListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 车锁已授权的人。列表按引用保存, 调用方修改后 notifyDataSetChanged。
 */
public class PemissionPeopleAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<ShareListBean.ListEntity> list;

	public PemissionPeopleAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
		list = new ArrayList<ShareListBean.ListEntity>();
	}

	/**
	 * Passing null keeps the current rows and only redraws them.
	 */
	public void notifyDataChange(List<ShareListBean.ListEntity> list) {
		if (list != null) {
			this.list = list;
		}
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
		// Ids equal positions and change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_pemission_people, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows read the list by position on every bind, so edits to the passed-in list show after
		// the next refresh.
		ShareListBean.ListEntity entity = list.get(position);
		holder.tvName.setText(entity.getShare_name());
		holder.tvPhone.setText(entity.getShare_telephone());
		return convertView;
	}

	static class ViewHolder {
		TextView tvName, tvPhone;
	}
}
