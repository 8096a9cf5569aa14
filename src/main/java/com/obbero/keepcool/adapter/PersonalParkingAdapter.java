/*
 * Shows the user's parking locks in a ListView and hands each row's action views to
 * PersonalParkingListener together with an action code and the row position. The list starts empty
 * and notifyDataChange replaces it. Every bind fills the text fields and reports the control view
 * with code 2. Type 1 rows then show an audit badge, reporting it with code 3 when the state is
 * "0", and report the share view with code 1 and the unbind view with code 0. Other types hide the
 * badge and mark share and unbind selected with no click listener, but type 3 turns unbind into an
 * unselected delete view reported with code 0.
 */
package com.obbero.keepcool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbero.KeepCoolProject.R;
import com.obbero.keepcool.model.PersonalParkingItemBean;

import java.util.ArrayList;
import java.util.List;

public class PersonalParkingAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private List<PersonalParkingItemBean> personnalParkingData;
	/**
	 * Called unconditionally in getView, so it must be non-null.
	 */
	private PersonalParkingListener listener;
	
	public PersonalParkingAdapter(Context context, PersonalParkingListener listener) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.listener = listener;
		personnalParkingData = new ArrayList<PersonalParkingItemBean>();
	}
	
	/**
	 * A null argument keeps the current list but still triggers a refresh; a non-null list is used
	 * by reference.
	 */
	public void notifyDataChange(List<PersonalParkingItemBean> personnalParkingData) {
		if (personnalParkingData != null) {
			this.personnalParkingData = personnalParkingData;
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return personnalParkingData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the bean, and getItemId likewise returns the
		// position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_personal_parking, null);
			holder = new ViewHolder();
			holder.tvLockName = (TextView) convertView.findViewById(R.id.tv_lock_name);
			holder.tvLockId = (TextView) convertView.findViewById(R.id.tv_lock_id);
			holder.tvLockNum = (TextView) convertView.findViewById(R.id.tv_lock_num);
			holder.tvLockPosition = (TextView) convertView.findViewById(R.id.tv_parking_position);
			holder.tvCancleBind = (TextView) convertView.findViewById(R.id.btn_cancle_bind);
			holder.tvSharePemmision = (TextView) convertView.findViewById(R.id.btn_share_pemission);
			holder.tvControl = (TextView) convertView.findViewById(R.id.btn_control_parking);
			holder.tvCheckState = (TextView) convertView.findViewById(R.id.tv_check_state);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		PersonalParkingItemBean entity = personnalParkingData.get(position);
		holder.tvLockName.setText(entity.getStall_name());
		holder.tvLockId.setText("车锁ID："+ entity.getPhysical_Address());
		holder.tvLockNum.setText("车锁号："+ entity.getStall_num());
		holder.tvLockPosition.setText(entity.getAddress());
		// Re-enabled on every bind, so anything the listener disables applies only until the row
		// is bound again.
		holder.tvControl.setEnabled(true);
		listener.personalParkingListener(holder.tvControl, 2, position);

		// Type 1 rows get the audit badge and active share and unbind views.
		if (entity.getType() == 1) {
			holder.tvCheckState.setVisibility(View.VISIBLE);
			// Compared as "0".equals(state), so a null state matches no branch; states "0" and "3"
			// use the blue background, "1" and "2" the green one.
			if ("0".equals(entity.getState())) {
				holder.tvCheckState.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_round_bluebg));
				holder.tvCheckState.setText("未审核");
                listener.personalParkingListener(holder.tvCheckState,3, position);
			}else if ("1".equals(entity.getState())) {
				holder.tvCheckState.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_round_greenbg));
				holder.tvCheckState.setText("审核中");
			}else if ("2".equals(entity.getState())) {
				holder.tvCheckState.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_round_greenbg));
				holder.tvCheckState.setText("已审核");
			}else if ("3".equals(entity.getState())) {
				holder.tvCheckState.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_round_bluebg));
				holder.tvCheckState.setText("未通过");
			}

			// Clears the selected state and the delete label that the other branch may have set on
			// this recycled row.
			holder.tvCancleBind.setText("解除绑定");
			holder.tvCancleBind.setSelected(false);
			holder.tvSharePemmision.setSelected(false);
			listener.personalParkingListener(holder.tvSharePemmision,1, position);
			listener.personalParkingListener(holder.tvCancleBind, 0, position);

		}else {
			
			// Selected share and unbind views with their click listeners removed mark the actions
			// as unavailable for this row.
			holder.tvSharePemmision.setSelected(true);
			holder.tvSharePemmision.setOnClickListener(null);
            holder.tvCheckState.setVisibility(View.GONE);
			holder.tvCancleBind.setSelected(true);
			holder.tvCancleBind.setOnClickListener(null);
            // Type 3 reuses code 0 for delete, so the listener must check the entity at the
            // position to tell delete from unbind.
            if (entity.getType()==3) {
                holder.tvCancleBind.setText("删除");
                holder.tvCancleBind.setSelected(false);
                listener.personalParkingListener(holder.tvCancleBind, 0, position);
            }
		
		}
		
		return convertView;
	}
	
	class ViewHolder{
		TextView tvLockName,tvLockId,tvLockNum,tvCancleBind,tvSharePemmision,tvControl,tvLockPosition,tvCheckState;
	}

	/**
	 * The codes passed are 0 for the unbind or delete view, 1 for share, 2 for control and 3 for
	 * the unaudited badge.
	 */
	public interface PersonalParkingListener{
		void personalParkingListener(View view,int type,int position);
	}
	
}
