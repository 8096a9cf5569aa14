/*
 * Feeds phone contacts to a list view, showing each row's name and phone and a letter header only
 * on the first row of each run of equal sort letters. The list starts empty and is replaced whole
 * through notifyDataChange. Rows are bound by position, so the caller must pass a list already
 * ordered by sort letter.
 */
package com.obbero.keepcool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbero.KeepCoolProject.R;
import com.obbero.keepcool.model.ContactBean;

import java.util.ArrayList;

/**
 * 手机联系人列表, 按拼音首字母分组, 每组第一行显示字母。getItem 返回联系人, 供 SideBar 定位。
 */
public class ContactsPeopleAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private ArrayList<ContactBean> list;

	public ContactsPeopleAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
		list = new ArrayList<ContactBean>();
	}

	/**
	 * A null argument keeps the current list but still redraws the rows.
	 */
	public void notifyDataChange(ArrayList<ContactBean> list) {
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
		// Position doubles as the id, so ids change whenever the list does.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_contacts_people, null);
			holder = new ViewHolder();
			holder.tvLetter = (TextView) convertView.findViewById(R.id.tv_letter);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ContactBean contact = list.get(position);
		String letter = contact.getSortLetters();
		// 与上一行字母不同时为该组第一行
		if (position == 0 || !letter.equals(list.get(position - 1).getSortLetters())) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(letter);
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}
		holder.tvName.setText(contact.getName());
		holder.tvPhone.setText(contact.getPhone());
		return convertView;
	}

	static class ViewHolder {
		TextView tvLetter, tvName, tvPhone;
	}
}
