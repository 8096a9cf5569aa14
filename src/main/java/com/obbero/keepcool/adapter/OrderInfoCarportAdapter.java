/*
 * Binds a list of company stall entries to ListView rows, each showing a ground-level label, the
 * stall name and an order button. getView inflates a row only when no recycled view is offered and
 * otherwise reuses the ViewHolder kept in the row's tag. A tap on the order button is passed to
 * the supplied ListItemClickListener with the row position, so the caller looks the stall up in
 * its own list.
 */
package com.obbero.keepcool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obbero.KeepCoolProject.R;
import com.obbero.keepcool.listener.ListItemClickListener;
import com.obbero.keepcool.model.ParkingLotInfoBean;

import java.util.List;

public class OrderInfoCarportAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private ListItemClickListener listItemClickListener;
    /**
     * Held by reference, so getCount and getView always read the caller's current list contents.
     */
    private List<ParkingLotInfoBean.CompanyStallBean> list;

    public OrderInfoCarportAdapter(Context context, ListItemClickListener listItemClickListener, List<ParkingLotInfoBean.CompanyStallBean> list) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.listItemClickListener = listItemClickListener;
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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder caches the three child lookups so recycled rows skip findViewById on later
        // binds.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.lv_order_carport_item, null);
            holder = new ViewHolder();
            holder.tv_carport_type = (TextView) convertView.findViewById(R.id.tv_carport_type);
            holder.tv_carport_number = (TextView) convertView.findViewById(R.id.tv_carport_number);
            holder.btn_order = (Button) convertView.findViewById(R.id.btn_order);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ParkingLotInfoBean.CompanyStallBean companyStallBean = list.get(position);
            // A company_type of exactly "1" shows "地下 " (with a trailing space); any other value
            // shows "地上". The type must be non-null, since equals is called on it.
            holder.tv_carport_type.setText(companyStallBean.getCompany_type().equals("1") ? "地下 " : "地上");
            holder.tv_carport_number.setText(companyStallBean.getCmmpany_stall_name());
        // A new listener is set on every bind so that a recycled button reports the position it
        // now shows, not the one it was first inflated for.
        holder.btn_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener a tap does nothing.
                if (listItemClickListener != null) {
                    listItemClickListener.onItemClick(position);
                }
            }
        });
        return convertView;
    }


    static class ViewHolder {
        TextView tv_carport_type, tv_carport_number;
        Button btn_order;
    }
}
