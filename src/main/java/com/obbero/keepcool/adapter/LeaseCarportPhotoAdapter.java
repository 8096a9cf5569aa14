/*
 * Shows the photos chosen for a carport listing in a grid, loading each local file through
 * Universal Image Loader. One entry whose "path" is the marker "iv_add" is drawn as the add-photo
 * tile instead. The list is held by reference, so the caller edits it and then refreshes.
 */
package com.obbero.keepcool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obbero.KeepCoolProject.R;
import com.obbero.application.MyApplication;

import java.util.HashMap;
import java.util.List;

/**
 * 出租车位的图片: 每项 "path" 为本地图片路径, "iv_add" 为添加图片的格子。列表按引用保存。
 */
public class LeaseCarportPhotoAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<HashMap<String, String>> pathList;

	public LeaseCarportPhotoAdapter(Context context, List<HashMap<String, String>> pathList) {
		layoutInflater = LayoutInflater.from(context);
		this.pathList = pathList;
	}

	@Override
	public int getCount() {
		return pathList.size();
	}

	@Override
	public Object getItem(int position) {
		return pathList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView ivPhoto;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_lease_carport_photo, null);
		}
		ivPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
		// Every map must carry a non-null "path", or binding this row throws.
		String path = pathList.get(position).get("path");
		if (path.equals("iv_add")) {
			// A recycled cell may still have a photo load pending; cancelling it stops that photo
			// from landing on the add tile later.
			ImageLoader.getInstance().cancelDisplayTask(ivPhoto);
			ivPhoto.setImageResource(R.drawable.shape_add_photo);
		} else {
			ImageLoader.getInstance().displayImage("file://" + path, ivPhoto, MyApplication.options);
		}
		return convertView;
	}
}
