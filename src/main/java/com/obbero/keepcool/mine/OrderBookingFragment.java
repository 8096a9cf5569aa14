/*
 * Shows the user's current parking order in a pull-to-refresh screen and lets them navigate to the
 * spot, control its lock or cancel it. orderform sends the order query when the view is created
 * and on every pull-down. onSuccessHttp tells each response apart by the result code passed with
 * its request, fills the views, and caches the order's coordinates, lock data, id, type and cancel
 * flag in fields. onClick and dialogRightBtn read those cached fields, so before a successful load
 * they hold null and the action buttons stay hidden. A successful cancel clears the screen locally
 * without reloading.
 */
package com.obbero.keepcool.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.obbero.KeepCoolProject.BaseFragment;
import com.obbero.KeepCoolProject.R;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.http.Constant;
import com.obbero.keepcool.model.OrderformBean;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.keepcool.mycarport.ParkingControlActivity;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Utils;

import java.util.HashMap;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class OrderBookingFragment extends BaseFragment implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

	/**
	 * Only pull-from-start is enabled, so a pull always reaches onPullDownToRefresh; both the
	 * no-network branch of orderform and onSuccessHttp end the spinner with onRefreshComplete.
	 */
	private PullToRefreshScrollView sc;

	// 订单状态
	private TextView tvState;

	// 订单名称
	private TextView tvOrderName;
	// 订单提示
	private TextView tvOrderNameTip;
	// 租车时间
	private TextView tvRencentTime;
	// 租车费用
	private TextView tvPrice;
	/**
	 * The lock-control and cancel buttons are shown only for order type "2".
	 */
	private TextView tvControlLock;
	private TextView tvCancleOrder;
	/**
	 * Shows the order's logo URL as the parking-spot picture; it is reset to about:blank when no
	 * order is left.
	 */
	private WebView wv;

	// 为0时不能取消订单，为1时可以取消
	private String isCancleOrder;

	/**
	 * The panel holding the order details is kept INVISIBLE rather than GONE until an order
	 * arrives, so the layout keeps its space.
	 */
	private LinearLayout llOrderUsing;
	private LinearLayout llRentalTime;
	private LinearLayout llPrice;

	private TextView tvOrderTip;

	// 订单类型："1" 或 "2"
	private String orderType;
	/**
	 * Cached by onSuccessHttp and passed, with the coordinates, to NavigationActivity.
	 */
	private String carPortLogo;
	// 停车位坐标
	private String longitude;
	private String latitude;
	// 停车位订单号
	private String orderId;

	// 车位锁物理地址
	private String lock;
	// 停车位锁手机号码
	private String lockPhone;

	/**
	 * inflate must run before initView, which looks every view up in rootView; initView must run
	 * before initListener, which needs those views non-null; orderform runs last because its
	 * no-network branch already uses sc.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.fragment_booking, container, false);
		initView();
		initListener();
		orderform();
		return rootView;
	}

	private void initView() {
		sc = (PullToRefreshScrollView) rootView.findViewById(R.id.sc);
		sc.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		llOrderUsing = (LinearLayout) rootView
				.findViewById(R.id.ll_order_using);
		// 使用中停车位
		llOrderUsing.setVisibility(View.INVISIBLE);
		llRentalTime = (LinearLayout) rootView.findViewById(R.id.ll_rental_time);
		llPrice = (LinearLayout) rootView.findViewById(R.id.ll_price);

		// 订单类型提示
		tvOrderTip = (TextView) rootView.findViewById(R.id.tv_order_tip);
		// The tip is made visible only for type "1" orders.
		tvOrderTip.setVisibility(View.GONE);

		// 订单名称
		tvOrderName = (TextView) rootView.findViewById(R.id.tv_order_name);
		tvOrderNameTip = (TextView) rootView.findViewById(R.id.tv_order_name0);
		// 租车时间
		tvRencentTime = (TextView) rootView.findViewById(R.id.tv_using_time);
		// 租车费用
		tvPrice = (TextView) rootView.findViewById(R.id.tv_cost);
		// 路线
		tvState = (TextView) rootView.findViewById(R.id.tv_state);
		// 取消订单
		tvCancleOrder = (TextView) rootView.findViewById(R.id.btn_cancle_order);

		tvControlLock = (TextView) rootView
				.findViewById(R.id.btn_control_carlock);

		// These stay hidden until onSuccessHttp knows the order type; tvState is the tap target
		// that opens navigation.
		tvCancleOrder.setVisibility(View.GONE);
		tvControlLock.setVisibility(View.GONE);
		tvState.setVisibility(View.GONE);

		// 停车位图片
		wv = (WebView) rootView.findViewById(R.id.wv);
		wv.setHorizontalScrollBarEnabled(false);
		wv.setVerticalScrollBarEnabled(false);
		// JavaScript and zoom gestures are on while the on-screen zoom buttons are off; the
		// single-column layout fits the loaded picture to the view width.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setSupportZoom(true); // 是否可缩放
		wv.getSettings().setBuiltInZoomControls(true); // 是否支持手动缩放
		wv.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wv.getSettings().setDisplayZoomControls(false);
	}

	private void initListener() {

		sc.setOnRefreshListener(this);
		tvState.setOnClickListener(this);
		tvCancleOrder.setOnClickListener(this);
		tvControlLock.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each branch reads the fields cached by the last order load. order_id is added only for
		// type "2" orders, so for type "1" the target receives only lock, phone and the other
		// values.
		switch (v.getId()) {
		case R.id.btn_control_carlock:
			Intent lockIntent = new Intent(getActivity(),
					ParkingControlActivity.class);
			lockIntent.putExtra("stall_lock", lock);
			lockIntent.putExtra("bind_phone", lockPhone);
			if ("2".equals(orderType)) {
				lockIntent.putExtra("order_id", orderId);
			}
			startActivity(lockIntent);
			break;
		case R.id.tv_state:
			Intent intent = new Intent(getActivity(), NavigationActivity.class);
			intent.putExtra("carport_img", carPortLogo);
			intent.putExtra("stall_lock", lock);
			intent.putExtra("bind_phone", lockPhone);
			intent.putExtra("order_type", orderType);
			intent.putExtra("lat", latitude);
			intent.putExtra("lon", longitude);
			if ("2".equals(orderType)) {
				intent.putExtra("order_id", orderId);
			}
			startActivity(intent);
			break;
		case R.id.btn_cancle_order:
			// The refusal or the cancel request happens in dialogRightBtn, not here.
			confirmDialog("是否取消订单?", "否", "是").show();
			break;

		default:
			break;
		}
	}

	/**
	 * Acts on the cancel flag from the last load: "0" shows a refusal toast and "1" posts the
	 * cancel for the cached orderId. Any other value, including null before a load, does nothing.
	 */
	@Override
	protected void dialogRightBtn() {
		super.dialogRightBtn();
		if ("0".equals(isCancleOrder)) {
			ToastUtil.makeLongText(getActivity(), "对不起，您不能取消订单");
		} else if ("1".equals(isCancleOrder)) {
			individualStallDel(orderId);
		}
	}

	/**
	 * Sticky-event handler: "1" hides the order panel. The sticky event for this tag is then
	 * removed, so it is not delivered again.
	 */
	@Subscriber(tag = "tag_order_booking")
	public void receiveOrderDetail(String etag) {
		if ("1".equals(etag)) {
			llOrderUsing.setVisibility(View.INVISIBLE);
		}
		EventBus.getDefault().removeStickyEvent(etag.getClass(),
				"tag_order_booking");
	}

	/**
	 * 个人订单
	 */
	private void orderform() {
		// Without a network it only shows a toast and ends the refresh spinner, so a pull-down
		// does not hang.
		if (!Utils.isNetworkConnected(getActivity())) {
			ToastUtil.makeLongText(getActivity(), "对不起，请检查网络是否正常");
			sc.onRefreshComplete();
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("uid", UserInfoBean.getInstance().getUid());
			map.put("token", UserInfoBean.getInstance().getToken());
			// The wait dialog is shown before the asynchronous request. The response is routed
			// back to onSuccessHttp with the Constant.HOMEPAGE_ORDERFORM result code.
			showWaitDialog();
			AnsynHttpRequest
					.requestGetOrPost(
							2,
							"https://api.example/index.php?r=default/homepage/orderform",
							map, this, Constant.HOMEPAGE_ORDERFORM);
		}
	}

	/**
	 * 取消订单
	 */
	private void individualStallDel(String order_id) {
		// Unlike orderform, this branch does not call onRefreshComplete, because the cancel is
		// started from the dialog and not from a pull.
		if (!Utils.isNetworkConnected(getActivity())) {
			ToastUtil.makeLongText(getActivity(), "对不起，请检查网络是否正常");
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("uid", UserInfoBean.getInstance().getUid());
			map.put("token", UserInfoBean.getInstance().getToken());
			map.put("order_id", order_id);
			showWaitDialog();
			AnsynHttpRequest
					.requestGetOrPost(
							2,
							"https://api.example/index.php?r=default/homepage/individual_stall_del",
							map, this, Constant.HOMEPAGE_INDIVIDUAL_STALL_DELL);
		}
	}

	/**
	 * Both requests land here and are told apart by resultCode, and the spinner is ended first in
	 * either case. A null parse result shows nothing, and a state other than 1 shows the server
	 * message.
	 */
	@Override
	public void onSuccessHttp(String responseInfo, int resultCode) {
		super.onSuccessHttp(responseInfo, resultCode);
		sc.onRefreshComplete();
		if (resultCode == Constant.HOMEPAGE_ORDERFORM) {
			OrderformBean personalParkingBean = GsonUtil.GsonToBean(
					responseInfo, OrderformBean.class);
			if (personalParkingBean != null
					&& personalParkingBean.getState() == 1) {
				OrderformBean.ListEntity entity = personalParkingBean.getList();
				// A null list means there is no current order, so the panel is hidden; otherwise
				// every cached field is overwritten from this entity.
				if (entity != null) {
					llOrderUsing.setVisibility(View.VISIBLE);
					// 停车位图片
					carPortLogo = entity.getLogo();
					wv.loadUrl(carPortLogo);
					// 订单名称
					String orderName = entity.getOrder_name();
					tvOrderName.setText(orderName);
					// 订单类型
					orderType = entity.getOrder_type();
					longitude = entity.getLongitude();
					latitude = entity.getLatitude();
					// 停车位id
					entity.getPark_id();
					// 订单id
					orderId = entity.getOrderform_id();
					// 开始时间
					String startTime = entity.getStart_time();
					// 结束时间
					String endTime = entity.getEnd_time();
					// 锁
					lock = entity.getPhysical_Address();
					lockPhone = entity.getLock();
					// 取消订单
					isCancleOrder = entity.getCal();
					// 租车费用
					String money = entity.getMoney();
					tvPrice.setText("￥" + money);

					// 起止时间
					tvRencentTime.setText(startTime + "----" + endTime);

					tvState.setVisibility(View.VISIBLE);
					// For example, orderType "2" with cal "1" shows rental time, price, an enabled
					// cancel button and the lock button. Type "1" shows the tip and keeps both
					// buttons hidden, and any other type leaves button visibility as it was.
					if ("1".equals(orderType)) {
						tvOrderTip.setVisibility(View.VISIBLE);
						tvOrderNameTip.setText("订单:");
						tvCancleOrder.setVisibility(View.GONE);
						tvControlLock.setVisibility(View.GONE);

					} else if ("2".equals(orderType)) {
						tvOrderNameTip.setText("订单名称:");
						llRentalTime.setVisibility(View.VISIBLE);
						llPrice.setVisibility(View.VISIBLE);

						tvCancleOrder.setVisibility(View.VISIBLE);
						tvControlLock.setVisibility(View.VISIBLE);
					}

					// Any value other than "0", including null, enables the cancel button.
					if ("0".equals(isCancleOrder)) {
						tvCancleOrder.setEnabled(false);
					} else {
						tvCancleOrder.setEnabled(true);
					}

					// An entity with empty name, money and start time is treated as no order:
					// navigation, both buttons and the picture are cleared, while the panel itself
					// stays visible.
					if (StringUtil.isEmpty(orderName)
							&& StringUtil.isEmpty(money)
							&& StringUtil.isEmpty(startTime)) {
						tvState.setVisibility(View.GONE);
						tvOrderNameTip.setText("");
						tvCancleOrder.setVisibility(View.GONE);
						tvControlLock.setVisibility(View.GONE);
						wv.loadUrl("about:blank");
					}

				} else {
					llOrderUsing.setVisibility(View.INVISIBLE);
				}

			} else if (personalParkingBean != null) {
				ToastUtil.makeLongText(getActivity(), personalParkingBean.getMessage());
			}

		} else if (resultCode == Constant.HOMEPAGE_INDIVIDUAL_STALL_DELL) {
			OrderformBean personalParkingBean = GsonUtil.GsonToBean(
					responseInfo, OrderformBean.class);
			if (personalParkingBean != null
					&& personalParkingBean.getState() == 1) {
				// After a successful cancel only the views are cleared; cached fields such as
				// orderId keep the old order until the next load.
				ToastUtil.makeLongText(getActivity(), "取消订单成功");
				llOrderUsing.setVisibility(View.INVISIBLE);
				wv.loadUrl("about:blank");
				
				tvOrderName.setText("");
				tvRencentTime.setText("");
				tvPrice.setText("");
				tvState.setVisibility(View.GONE);
				tvCancleOrder.setVisibility(View.GONE);
				tvControlLock.setVisibility(View.GONE);
			} else if (personalParkingBean != null) {
				ToastUtil.makeLongText(getActivity(), personalParkingBean.getMessage());
			}
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		orderform();
	}

	/**
	 * Never triggered, because the mode is PULL_FROM_START only.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {

	}

}
