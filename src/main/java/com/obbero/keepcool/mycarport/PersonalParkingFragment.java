/*
 * Shows the user's personal parking spaces in a pull-to-refresh list and sends each row action to
 * unbinding, sharing, lock control or a completion screen. On creation it either replays the list
 * response cached in UserInfoBean when there is no network, or requests the list from the server.
 * Every server reply comes back through onSuccessHttp, keyed by a Constant result code. The
 * adapter holds the same personnalParkingData list that this fragment changes, so each change is
 * followed by notifyDataSetChanged. Row clicks store currentPosition, which dialogRightBtn,
 * onActivityResult and the delete replies later read to find the affected item.
 */
package com.obbero.keepcool.mycarport;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbero.KeepCoolProject.BaseFragment;
import com.obbero.KeepCoolProject.R;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.http.Constant;
import com.obbero.keepcool.adapter.PersonalParkingAdapter;
import com.obbero.keepcool.model.PersonalParkingBean;
import com.obbero.keepcool.model.PersonalParkingItemBean;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 个人车位
 *
 */
public class PersonalParkingFragment extends BaseFragment implements
		View.OnClickListener, PersonalParkingAdapter.PersonalParkingListener,
		PullToRefreshBase.OnRefreshListener2 {

	private PullToRefreshListView lvPersonalParking;
	private TextView tvAddParkingLockp;
	private PersonalParkingAdapter personalParkingAdapter;
	/**
	 * Request codes that let onActivityResult tell the add-parking screen apart from the
	 * completion screen started by row action 3.
	 */
	private final int REQUEST_ADDPARKING_CODE = 6457;
	private final int REQUEST_CHECK_CODE = 6458;
	/**
	 * Shared by reference with the adapter; holds list1, list2 and list3 from the server, joined
	 * in that order.
	 */
	private List<PersonalParkingItemBean> personnalParkingData;
	/**
	 * Set on every row click before any dialog, activity or request that later reads it; a delete
	 * reply removes this index, so it has to still point at the same row when the reply arrives.
	 */
	private int currentPosition;// 点击item的位置

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_personal_parking,
				container, false);
		initView();
		initListener();
		// Offline, the last list response cached by onSuccessHttp is parsed instead; nothing is
		// shown if that cache is empty.
		if (!Utils.isNetworkConnected(getActivity())) {// 如果当前没有网络
			String carportData = UserInfoBean.getInstance()
					.getPersonalCarport();
			if (!StringUtil.isEmpty(carportData)) {// 如果缓存数据不为空的话
				PersonalParkingBean personalParkingBean = GsonUtil.GsonToBean(
						carportData, PersonalParkingBean.class);
				setLvPersonalParking(personalParkingBean);
			}
		} else {
			getIndividuallist();// 个人车位列表
		}
		return rootView;
	}

	private void initView() {
		lvPersonalParking = (PullToRefreshListView) rootView
				.findViewById(R.id.lv_my_carlock);
		// Only pull-down is enabled, so only onPullDownToRefresh triggers a reload.
		lvPersonalParking.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		tvAddParkingLockp = (TextView) rootView.findViewById(R.id.tv_add_carlock);
		personalParkingAdapter = new PersonalParkingAdapter(getActivity(), this);
		lvPersonalParking.setAdapter(personalParkingAdapter);
		personnalParkingData = new ArrayList<PersonalParkingItemBean>();
		// The adapter keeps this list reference, so later clear, addAll and remove calls change
		// what it displays.
		personalParkingAdapter.notifyDataChange(personnalParkingData);
	}

	private void initListener() {
		tvAddParkingLockp.setOnClickListener(this);
		lvPersonalParking.setOnRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_add_carlock:
			Intent intent = new Intent(getActivity(), ParkingInfoActivity.class);
			startActivityForResult(intent, REQUEST_ADDPARKING_CODE);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == android.app.Activity.RESULT_OK) {
			if (requestCode == REQUEST_ADDPARKING_CODE) {
				getIndividuallist();// 刷新数据
			} else if(requestCode == REQUEST_CHECK_CODE){
				// A completed item is marked with state "1" locally instead of refetching the
				// list; this relies on currentPosition still being the row that started
				// WebViewActivity.
				personnalParkingData.get(currentPosition).setState("1");//修改item状态(完善状态)
			    personalParkingAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void personalParkingListener(View view, final int type,
			final int position) {
		switch (type) {
		case 0:// 解除绑定
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!Utils.isNetworkConnected(getActivity())) {
						ToastUtil.makeLongText(getActivity(),
								"对不起，当前无网不能操作");
					} else {
						currentPosition = position;
						PersonalParkingItemBean entity = personnalParkingData.get(currentPosition);
						// Owners (item type 1) get the unbind prompt and shared users (type 3) get
						// the cancel-share prompt; any other type shows no dialog, so
						// dialogRightBtn never runs for it.
						if(entity.getType() == 1){//如果是所有者
							confirmDialog("确定解除绑定？", "取消", "确定").show();
						} else if(entity.getType() == 3){//如果是被分享用户
							confirmDialog("确定取消分享？", "取消", "确定").show();
						}
					}
				}
			});
			break;
		case 1:// 分享
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!Utils.isNetworkConnected(getActivity())) {
						ToastUtil.makeLongText(getActivity(),
								"对不起，当前无网不能操作");
					} else {
						currentPosition = position;
						PersonalParkingItemBean entity = personnalParkingData
								.get(currentPosition);
						Intent intent = new Intent(getActivity(), SharePemissionActivity.class);
						intent.putExtra("stall_id", entity.getIndividual_stall_id());
						startActivity(intent);
					}
				}
			});
			break;
		case 2:// 车锁控制
			// Unlike the other actions, this one has no network check. The physical address is
			// sent under the key "stall_lock" and the lock id under "bind_phone".
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentPosition = position;
					PersonalParkingItemBean entity = personnalParkingData.get(currentPosition);
					Intent intent = new Intent(getActivity(), ParkingControlActivity.class);
					intent.putExtra("stall_lock", entity.getPhysical_Address());
					intent.putExtra("bind_phone", entity.getLock_id());
					startActivity(intent);
				}
			});
			break;
		case 3:// 完善
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!Utils.isNetworkConnected(getActivity())) {
						ToastUtil.makeLongText(getActivity(),
								"对不起，当前无网不能操作");
					} else {
						currentPosition = position;
						PersonalParkingItemBean entity = personnalParkingData.get(currentPosition);
						Intent intent = new Intent(getActivity(), WebViewActivity.class);
						intent.putExtra("stall_id", entity.getIndividual_stall_id());
						// Started for a result so that onActivityResult can mark the row complete.
						startActivityForResult(intent, REQUEST_CHECK_CODE);
					}
				}
			});
			break;
		}
	}
	@Override
	protected void dialogRightBtn() {
		super.dialogRightBtn();
		PersonalParkingItemBean entity = personnalParkingData.get(currentPosition);
		if(entity.getType() == 1){//如果是所有者
			delinstall(String.valueOf(entity.getIndividual_stall_id()));
		} else if(entity.getType() == 3){//如果是被分享用户
			String shareId = entity.getShare_id();
			delUserShare(shareId);
		}
	}
	/**
	 * 个人车位列表
	 */
	private void getIndividuallist() {

		if (!Utils.isNetworkConnected(getActivity())) {
			ToastUtil.makeLongText(getActivity(),
					"对不起，请检查网络是否正常");
			// Stops the pull-to-refresh spinner, since no reply will reach onSuccessHttp to stop
			// it.
			lvPersonalParking.onRefreshComplete();
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("uid", UserInfoBean.getInstance().getUid());
			map.put("token", UserInfoBean.getInstance().getToken());
			showWaitDialog();
			// The reply arrives later in onSuccessHttp, tagged with Constant.STALL_INDVIDUALLIST.
			AnsynHttpRequest.requestGetOrPost(
					2,
					"https://api.server.example/index.php?r=default/stall/individuallist", map, this,
					Constant.STALL_INDVIDUALLIST);
		}
	}
	/**
	 * 删除绑定
	 */
	private void delinstall(String stall_id) {
		if (!Utils.isNetworkConnected(getActivity())) {
			ToastUtil.makeLongText(getActivity(),
					"对不起，请检查网络是否正常");
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("uid", UserInfoBean.getInstance().getUid());
			map.put("token", UserInfoBean.getInstance().getToken());
			map.put("individual_stall_id", stall_id);
			showWaitDialog();
			AnsynHttpRequest.requestGetOrPost(
					2,
					"https://api.server.example/index.php?r=default/stall/delinstall", map, this,
					Constant.STALL_DELINSTALL);
		}
	}

	/**
	 * 取消分享
	 */
	private void delUserShare(String share_id){
		if (!Utils.isNetworkConnected(getActivity())) {
			ToastUtil.makeLongText(getActivity(),
					"对不起，请检查网络是否正常");
		}else {
			HashMap<String, String> map = new HashMap<String,String>();
			map.put("uid", UserInfoBean.getInstance().getUid());
			map.put("token", UserInfoBean.getInstance().getToken());
			map.put("share_id", share_id);
			showWaitDialog();
			AnsynHttpRequest.requestGetOrPost(
					2,
					"https://api.server.example/index.php?r=default/stall/delusershare", map, this,
					Constant.STALL_DELUSERSHARE);
		}
	}
	@Override
	public void onSuccessHttp(String responseInfo, int resultCode) {
		// Called for every reply type, so a refresh started by pulling down always ends here.
		lvPersonalParking.onRefreshComplete();// 刷新完成
		super.onSuccessHttp(responseInfo, resultCode);
		if (resultCode == Constant.STALL_INDVIDUALLIST) {
			// Cleared first because setLvPersonalParking only appends.
			personnalParkingData.clear();
			PersonalParkingBean personalParkingBean = GsonUtil.GsonToBean(
					responseInfo, PersonalParkingBean.class);
			// The raw response is cached before its state is checked, so the offline branch of
			// onCreateView replays whatever the server last returned.
			UserInfoBean.getInstance().setPersonalCarport(responseInfo);//缓存数据
			setLvPersonalParking(personalParkingBean);
		} else if (resultCode == Constant.STALL_DELINSTALL) {
			PersonalParkingBean personalParkingBean = GsonUtil.GsonToBean(
					responseInfo, PersonalParkingBean.class);
			if (personalParkingBean != null
					&& personalParkingBean.getState() == 1) {
				ToastUtil.makeLongText(getActivity(), "解除绑定成功");
				// Removes by index, relying on the currentPosition set by the row click that
				// started this request.
				personnalParkingData.remove(currentPosition);
				personalParkingAdapter.notifyDataSetChanged();
			} else if (personalParkingBean != null) {
				ToastUtil.makeLongText(getActivity(),
						personalParkingBean.getMessage());
			}

		} else if (resultCode == Constant.STALL_DELUSERSHARE) {
			PersonalParkingBean personalParkingBean = GsonUtil.GsonToBean(
					responseInfo, PersonalParkingBean.class);
			if (personalParkingBean != null
					&& personalParkingBean.getState() == 1) {
				ToastUtil.makeLongText(getActivity(), "取消分享成功");
				personnalParkingData.remove(currentPosition);
				personalParkingAdapter.notifyDataSetChanged();
			} else if (personalParkingBean != null) {
				ToastUtil.makeLongText(getActivity(),
						personalParkingBean.getMessage());
			}

		}
	}

	/**
	 * Appends list1, list2 and then list3 when state is 1, skipping any null list. For example,
	 * list1 with 2 items, a null list2 and list3 with 1 item give 3 rows in that order. Otherwise
	 * it shows the server message, or a fixed toast when parsing returned null.
	 */
	private void setLvPersonalParking(PersonalParkingBean personalParkingBean) {
		if (personalParkingBean != null
				&& personalParkingBean.getState() == 1) {
			if (personalParkingBean.getList1() != null) {
				personnalParkingData.addAll(personalParkingBean.getList1());
			}
			if (personalParkingBean.getList2() != null) {
				personnalParkingData.addAll(personalParkingBean.getList2());
			}
			if (personalParkingBean.getList3() != null) {
				personnalParkingData.addAll(personalParkingBean.getList3());
			}
			personalParkingAdapter.notifyDataSetChanged();
		} else if (personalParkingBean != null) {
			ToastUtil.makeLongText(getActivity(),
					personalParkingBean.getMessage());
		} else {
			ToastUtil.makeLongText(getActivity(), "对不起，没有更多数据");
		}
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Reloads the whole list; the spinner stops in onSuccessHttp, or at once when offline.
		getIndividuallist();//刷新数据
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		
	}
}
