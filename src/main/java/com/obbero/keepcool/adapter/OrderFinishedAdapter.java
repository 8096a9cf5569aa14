/*
 * Lists finished orders from AlreadyorderBean.ListEntity rows, starting empty until
 * notifyDataChange swaps in a list and refreshes. Each bind sets the order name and stall number,
 * then branches on the order type. Type 1 shows a settlement label, the stall-number row, the
 * amount in 元 and the total time text. Any other type shows an ended state and a start-to-end time
 * range formatted from second timestamps. It also shows a ¥-prefixed amount, hides the stall row
 * and sets the time and price captions.
 */
package com.obbero.keepcool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbero.KeepCoolProject.R;
import com.obbero.keepcool.model.AlreadyorderBean;
import com.obbero.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class OrderFinishedAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Context context;

	private MessageListener listener;

	private List<AlreadyorderBean.ListEntity>  orderData;

	public OrderFinishedAdapter(Context context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		// Starting with an empty list lets getCount return 0 before data arrives.
		orderData = new ArrayList<AlreadyorderBean.ListEntity>();
	}

	public void notifyDataChange(List<AlreadyorderBean.ListEntity>  orderData) {
		// A null argument keeps the previous list but still refreshes.
		if(null!=orderData){
			this.orderData = orderData;
		}
		notifyDataSetChanged();
	}


	public interface MessageListener {
		/**
		 * 
		 * @param view
		 * @param type
		 *            0：联系电话（车位申请）1：（授权审核）2：联系电话（车锁授权）3：（车锁授权）
		 * @param position
		 */
		void messageListener(View view, int type, int position);
	}

	@Override
	public int getCount() {
		return orderData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	static class ViewHolder {
		TextView tvOrderName;
		TextView tvCarLocationNo ;
		TextView tvState;
		TextView btnUsingTime;
		TextView btnCost;
		TextView btnUsingTime0;
		TextView btnCost0;
		LinearLayout llCarLocationNo;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_order_finished, null);
			holder = new ViewHolder();

			holder.tvOrderName = (TextView) convertView
					.findViewById(R.id.tv_order_name);
			holder.tvCarLocationNo = (TextView) convertView
					.findViewById(R.id.tv_carlocation_no);

			holder.tvState = (TextView) convertView
					.findViewById(R.id.tv_state);

			holder.btnUsingTime = (TextView) convertView
					.findViewById(R.id.tv_using_time);
			holder.btnCost = (TextView) convertView
					.findViewById(R.id.tv_cost);


			holder.btnUsingTime0 = (TextView) convertView
					.findViewById(R.id.tv_using_time0);
			holder.btnCost0 = (TextView) convertView
					.findViewById(R.id.tv_cost0);

			holder.llCarLocationNo = (LinearLayout) convertView.findViewById(R.id.ll_carlocation_no);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		AlreadyorderBean.ListEntity entity = orderData.get(position);
		// 订单类型（type）：1：个人，2：公司（分享或者购买：1个人分享，2个人购买，3公司购买）
		holder.tvOrderName.setText(entity.getOrder_name());
        holder.tvCarLocationNo.setText(entity.getStall_num());
		// Only type 1 takes the first branch, and types 2, 3 or any other value share the second.
		if (entity.getType() == 1) {
			holder.tvState.setText("结算凭证");
			holder.llCarLocationNo.setVisibility(View.VISIBLE);
			// For example, an amount of 12.5 is shown as "12.5元" here and as "￥12.5" in the other
			// branch.
			holder.btnCost.setText(entity.getAmount()+"元");
			holder.btnUsingTime.setText(entity.getTotall_time());
		}else {
			try {
				// Appending "000" to the decimal text multiplies a seconds value by 1000 to get
				// milliseconds, so "1500000000" becomes 1500000000000. Non-numeric or null text
				// throws here and lands in the catch.
				String usingTime = Utils.LongTimeChange(Long.parseLong(entity.getStart_time() + "000"))
						+ "----" + Utils.LongTimeChange(Long.parseLong(entity.getEnd_time()+"000"));
				holder.btnUsingTime.setText(usingTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.tvState.setText("已结束");
			holder.btnCost.setText("￥"+entity.getAmount());
			holder.llCarLocationNo.setVisibility(View.GONE);
			holder.btnUsingTime0.setText("租用时间:");
			holder.btnCost0.setText("价格:");

			holder.tvState.setText("已结束");
		}

		return convertView;
	}

}
