/*
 * Lists account transactions, each row showing a type label, a signed and coloured amount, a time
 * and a description. Data starts empty and notifyDataChange swaps in a new list. Types 2 and 3 are
 * shown as credits in green with a "+" sign, and types 1 and 4 as debits in red with a "-" sign.
 * Other type values set no label, colour or amount. The description falls back to the type label
 * when the entry has no name.
 */
package com.obbero.keepcool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbero.KeepCoolProject.R;
import com.obbero.keepcool.model.TradeDetailBean;
import com.obbero.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class TransactionDetailAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Starts as an empty list so getCount returns 0 before any data arrives.
	 */
	private List<TradeDetailBean.ListEntity> detailData;

	public TransactionDetailAdapter(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		detailData = new ArrayList<TradeDetailBean.ListEntity>();
	}

	/**
	 * A null argument keeps the current list but still refreshes the view.
	 */
	public void notifyDataChange(List<TradeDetailBean.ListEntity> detailData) {
		if (detailData != null) {
			this.detailData = detailData;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return detailData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_transaction_detail, null);
			holder = new ViewHolder();
			holder.tvIncome = (TextView) convertView.findViewById(R.id.tv_income);
			holder.tvBalance = (TextView) convertView.findViewById(R.id.tv_cost_type);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tvOrderInfo = (TextView) convertView.findViewById(R.id.tv_order_info);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TradeDetailBean.ListEntity entity = detailData.get(position);

		// For example, type 3 with amount 50 shows "充值", green text and "+50"; type 4 with amount
		// 50 shows "提现", red text and "-50".
		if (entity.getType() == 2 || entity.getType() == 3) {
			if (entity.getType() == 2) {
				holder.tvIncome.setText("收入");
			} else if (entity.getType() == 3) {
				holder.tvIncome.setText("充值");
			}
			// tvBalance only takes the colour here; its text comes from the layout.
			holder.tvIncome.setTextColor(context.getResources().getColor(R.color.green));
			holder.tvBalance.setTextColor(context.getResources().getColor(R.color.green));
			holder.tvMoney.setTextColor(context.getResources().getColor(R.color.green));
			holder.tvMoney.setText("+" + entity.getAmount());
		}else if (entity.getType() == 1 || entity.getType() == 4) {
			if(entity.getType() == 1){
				holder.tvIncome.setText("支出");
			}else if(entity.getType() == 4){
				holder.tvIncome.setText("提现");
			}
			holder.tvIncome.setTextColor(context.getResources().getColor(R.color.red));
			holder.tvBalance.setTextColor(context.getResources().getColor(R.color.red));
			holder.tvMoney.setTextColor(context.getResources().getColor(R.color.red));
			holder.tvMoney.setText("-" + entity.getAmount());
		}
		// Time and name are shown as given, without formatting.
		holder.tvTime.setText(entity.getTime());
		holder.tvOrderInfo.setText(entity.getName());
		// Runs after the type branch so the fallback copies the label that branch just set, e.g.
		// "支出" for a type 1 entry with no name.
		if(StringUtil.isEmpty(entity.getName())){
			holder.tvOrderInfo.setText(holder.tvIncome.getText().toString());
		}
		
		return convertView;
	}
	
	class ViewHolder{
		TextView tvOrder,tvOrderInfo,tvOrderTip,tvBalance,tvIncome,tvMoney,tvTime;
	}

	public interface PersonalParkingListener{
		void personalParkingListener(View view,int type,int position);
	}
	
}
