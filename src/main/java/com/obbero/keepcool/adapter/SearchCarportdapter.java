/*
 * Lists the stall addresses from a search result, and each row also shows the keyword set through
 * setLikeName. The keyword is a single field shared by all rows and read again on every getView. A
 * caller that changes it must call notifyDataSetChanged before visible rows show the new text.
 * Rows are reused through a ViewHolder kept in each row's tag.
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

import java.util.List;

public class SearchCarportdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Stays null until setLikeName is called.
     */
    private String likeName;
    /**
     * Used by reference, so the caller can change its contents and then refresh.
     */
    private List<CarPortBean.CarPortDetailBean> list;

    public SearchCarportdapter(Context context, List<CarPortBean.CarPortDetailBean> list) {
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * 设置匹配的关键字
     *
     * @param likeName
     */
    public void setLikeName(String likeName) {
        this.likeName = likeName;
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
        // The id is the position itself, so it is stable only while the list order does not
        // change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.lv_search__carport_item, null);
            holder = new ViewHolder();
            holder.tv_carport_name = (TextView) convertView.findViewById(R.id.tv_carport_name);
            holder.tv_search_name = (TextView) convertView.findViewById(R.id.tv_search_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Written on every bind so recycled rows pick up the latest keyword.
        holder.tv_search_name.setText(likeName);
        holder.tv_carport_name.setText(list.get(position).getStall_address());
        return convertView;
    }

    static class ViewHolder {
        TextView tv_carport_name;
        TextView tv_search_name;
    }
}
