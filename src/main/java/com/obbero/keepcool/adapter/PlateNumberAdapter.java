/*
 * Shows the saved plate number entries in a RecyclerView. onCreateViewHolder inflates a row whose
 * holder looks up its four text views once. onBindData writes the driver name, phone and plate and
 * marks the default entry, while clicks are handled by the base adapter.
 */
package com.obbero.keepcool.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbero.KeepCoolProject.R;
import com.obbero.keepcool.model.PlateNumberBean;

import java.util.List;

public class PlateNumberAdapter extends BaseRecyclerViewAdapter<PlateNumberBean.ListEntity, PlateNumberAdapter.ViewHolder> {
    /**
     * 构造函数
     *
     * @param context 上下文
     * @param mlist   数据集合
     */
    public PlateNumberAdapter(Context context, List<PlateNumberBean.ListEntity> mlist) {
        super(context, mlist);
    }

    @Override
    protected void onBindData(ViewHolder holder, int position, PlateNumberBean.ListEntity data) {
        holder.tv_driver_name.setText(data.getLicense_name());
        holder.tv_phone.setText(data.getLicense_telephone());
        holder.tv_plate_number.setText(data.getLicense());
        // Both branches set the background and the tag visibility, because holders are reused and
        // a row would otherwise keep the highlight of the entry it showed before; INVISIBLE keeps
        // the tag's space in the row layout.
        if (data.getIs_default().equals("1")) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.color_e6));
            holder.tv_default.setVisibility(View.VISIBLE);
        } else {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.tv_default.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public PlateNumberAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.rv_platenumber_item, null));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_driver_name;
        TextView tv_plate_number;
        TextView tv_phone;
        TextView tv_default;
        /**
         * Views are looked up once here rather than on every bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            tv_driver_name=(TextView)itemView.findViewById(R.id.tv_driver_name);
            tv_plate_number=(TextView)itemView.findViewById(R.id.tv_plate_number);
            tv_phone=(TextView)itemView.findViewById(R.id.tv_phone);
            tv_default=(TextView)itemView.findViewById(R.id.tv_default);
        }
    }
}
