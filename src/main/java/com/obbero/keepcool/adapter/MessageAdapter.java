/*
 * Lists message entries from MyMessageBean.ListEntity and lays out each row according to a
 * message-type mode. The adapter starts with an empty list, and notifyDataChange swaps in a new
 * list and refreshes. getView reads the mode at bind time, so setMessageType takes effect on the
 * next refresh. Each bind loads the avatar through the shared ImageLoader and sets the name and
 * address. It then shows either the state text or the button bar, handing buttons to
 * MessageListener with the type codes its documentation lists.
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
import com.obbero.application.MyApplication;
import com.obbero.customview.RoundImageView;
import com.obbero.keepcool.model.MyMessageBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Context context;

	private MessageListener listener;

	private int messageType = 0; // 0: 我的消息 1：我的授权 2：授权给我的

	private List<MyMessageBean.ListEntity> messageData;

	public MessageAdapter(Context context,
			MessageListener listener) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.listener = listener;
		// Starting with an empty list lets getCount return 0 before the first notifyDataChange.
		messageData = new ArrayList<MyMessageBean.ListEntity>();

	}

	public void notifyDataChange(List<MyMessageBean.ListEntity> messageData) {

		// A null argument keeps the previous list but still triggers a refresh.
		if (null != messageData) {
			this.messageData = messageData;
		}
		notifyDataSetChanged();
	}

	/**
	 * 
	 * @param type
	 *            0: 我的消息 1：我的授权 2：授权给我的
	 */
	public void setMessageType(int type) {
		// This does not refresh anything by itself; the new mode appears at the next getView, for
		// example after notifyDataChange.
		this.messageType = type;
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
		return messageData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		RoundImageView ivHead;
		TextView tvNickName;
		TextView tvAddress;
		TextView tvState;

		TextView btnContact;
		TextView btnPemission;

		LinearLayout llBtn;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_my_message, null);
			holder = new ViewHolder();

			holder.ivHead = (RoundImageView) convertView
					.findViewById(R.id.iv_head);
			holder.tvNickName = (TextView) convertView
					.findViewById(R.id.tv_nickname);
			holder.tvAddress = (TextView) convertView
					.findViewById(R.id.tv_address);

			holder.tvState = (TextView) convertView
					.findViewById(R.id.tv_state);

			holder.btnContact = (TextView) convertView
					.findViewById(R.id.tv_contact_phone);
			holder.btnPemission = (TextView) convertView
					.findViewById(R.id.tv_permission);

			holder.llBtn = (LinearLayout) convertView.findViewById(R.id.ll_btn);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		MyMessageBean.ListEntity entity = messageData.get(position);
		// The image is loaded on each bind so a recycled ImageView shows this row's avatar rather
		// than the previous row's.
		ImageLoader.getInstance().displayImage(entity.getImg(),
				holder.ivHead, MyApplication.head_options);
		holder.tvNickName.setText(entity.getUsername());
		holder.tvAddress.setText(entity.getAddress());

		// Mode values other than 0, 1 and 2 set no visibility, so a recycled row keeps what the
		// previous mode left.
		if (messageType == 0) {
			holder.tvState.setVisibility(View.VISIBLE);
			holder.llBtn.setVisibility(View.GONE);
		} else if (messageType == 1) {
			// INVISIBLE keeps the state text's space in the layout, whereas mode 0 uses GONE for
			// the button bar and frees its space.
			holder.tvState.setVisibility(View.INVISIBLE);
			holder.llBtn.setVisibility(View.VISIBLE);
			holder.btnPemission.setText("车锁授权");
			holder.btnPemission.setVisibility(View.VISIBLE);

			// Mode 1 hands over both buttons on every bind: the contact button with type 2 and the
			// permission button with type 3.
			listener.messageListener(holder.btnContact, 2, position);
			listener.messageListener(holder.btnPemission, 3, position);
		} else if (messageType == 2) {
			holder.tvState.setVisibility(View.INVISIBLE);
			holder.llBtn.setVisibility(View.VISIBLE);
			// The text is set even though the button is hidden, and only the contact button is
			// passed on, with type 0.
			holder.btnPemission.setText("收回授权");
			holder.btnPemission.setVisibility(View.GONE);
			listener.messageListener(holder.btnContact, 0, position);
		}

		return convertView;
	}

}
