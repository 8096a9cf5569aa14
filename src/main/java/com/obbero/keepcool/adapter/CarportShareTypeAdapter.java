/*
 * Fills a ListView with parking spot rows from a caller-owned list. getView reuses recycled rows
 * through a ViewHolder kept in the view tag. It then writes the address, one shared distance
 * string, the spot level, the lease kind with its price unit, and a formatted fee line whose part
 * from the first parenthesis is resized. The detail button reports the row position to the
 * ListItemClickListener.
 */
package com.obbero.keepcool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbero.KeepCoolProject.R;
import com.obbero.keepcool.listener.ListItemClickListener;
import com.obbero.keepcool.model.CarPortBean;
import com.obbero.utils.Utils;

import java.util.List;

public class CarportShareTypeAdapter extends BaseAdapter{
    private Context context;
    private List<CarPortBean.CarPortDetailBean> list;
    private LayoutInflater layoutInflater;
    private ListItemClickListener listItemClickListener;
    private String distance;
    public CarportShareTypeAdapter(Context context,List<CarPortBean.CarPortDetailBean> list) {
        this.context=context;
        this.list=list;
        layoutInflater=LayoutInflater.from(context);
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setListItemClickListener(ListItemClickListener listItemClickListener) {
        this.listItemClickListener = listItemClickListener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Always returns null, so anything needing the item reads the list by position instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
         // A new row is inflated only when the ListView has none to recycle; the holder keeps its
         // looked-up views in the tag.
         if (view==null){
            view=layoutInflater.inflate(R.layout.lv_carport_share_item,null);
             holder=new ViewHolder();
             holder.tv_carport_name=(TextView)view.findViewById(R.id.tv_carport_name);
             holder.tv_distance=(TextView)view.findViewById(R.id.tv_distance);
             holder.tv_carport_type=(TextView)view.findViewById(R.id.tv_carport_type);
             holder.tv_detail=(TextView)view.findViewById(R.id.tv_detail);
             holder.tv_lease_type=(TextView)view.findViewById(R.id.tv_lease_type);
             holder.tv_charge_standard=(TextView)view.findViewById(R.id.tv_charge_standard);
             view.setTag(holder);
         }else {
             holder=(ViewHolder)view.getTag();
         }
        CarPortBean.CarPortDetailBean carPortDetailBean = list.get(position);
        holder.tv_lease_type.setVisibility(View.VISIBLE);
        holder.tv_carport_name.setText(carPortDetailBean.getStall_address());
        // The same distance is shown on every row; before setDistance is called, string
        // concatenation prints null.
        holder.tv_distance.setText("距您: "+distance+"米");
        // A stall_type of "1" shows 地下 (underground); every other value shows 地上 (above ground).
        holder.tv_carport_type.setText(carPortDetailBean.getStall_type().equals("1")?"地下":"地上");
        String unit;
        // Type 1 is the hourly lease, priced per 60 minutes; any other type is the monthly lease,
        // priced per day.
        if (carPortDetailBean.getType()==1){
            holder.tv_lease_type.setText("时段");
            unit="60分钟";
        }else {
            holder.tv_lease_type.setText("月段");
            unit="天";
        }
        String fee_info = String.format(context.getResources().getString(R.string.fee_standard_type), carPortDetailBean.getPrice(), unit, carPortDetailBean.getUseful());
        // The range from the first "(" to the end is passed to Utils.setTextSize with size 13; for
        // a text "12(ab)", pos is 2 and the range is 2 to 6.
        int pos=fee_info.indexOf("(");
        Utils.setTextSize(context,fee_info,holder.tv_charge_standard,pos,fee_info.length(), 13);
        // A new listener is set on each bind, so a recycled row reports its current position, not
        // the one it was first built for.
        holder.tv_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listItemClickListener!=null){
                    listItemClickListener.onItemClick(position);
                }
            }
        });
        return view;
    }

    static class ViewHolder{
        TextView tv_carport_name;
        TextView tv_distance;
        TextView tv_carport_type;
        TextView tv_lease_type;
        TextView tv_charge_standard;
        TextView tv_detail;
    }
}
