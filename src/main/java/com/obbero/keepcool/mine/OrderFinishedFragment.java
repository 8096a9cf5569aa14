/*
 * Lists the user's finished orders in a pull-to-refresh list. orderform requests them when the
 * view is created, on each pull-down, and when a "tag_order_using" event carries "4".
 * onSuccessHttp then replaces the rows of orderData and tells the adapter to redraw. orderData is
 * created once in initView and afterwards only cleared and refilled, never replaced.
 */
package com.obbero.keepcool.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbero.KeepCoolProject.BaseFragment;
import com.obbero.KeepCoolProject.R;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.http.Constant;
import com.obbero.keepcool.adapter.OrderFinishedAdapter;
import com.obbero.keepcool.model.AlreadyorderBean;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class OrderFinishedFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2 {

	private PullToRefreshListView lvMessage;
	/**
	 * The row data handed to the adapter in initView starts empty, so the list shows no rows
	 * before the first response.
	 */
	private List<AlreadyorderBean.ListEntity> orderData;
	private OrderFinishedAdapter finishAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_message_no_paying,
				container, false);
		initView();
		orderform();
		return rootView;
	}

	private void initView() {
		lvMessage = (PullToRefreshListView) rootView
				.findViewById(R.id.lv_message);
		lvMessage.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		finishAdapter = new OrderFinishedAdapter(getActivity());
		lvMessage.setAdapter(finishAdapter);
		orderData = new ArrayList<>();
		finishAdapter.notifyDataChange(orderData);

		lvMessage.setOnRefreshListener(this);
	}

	/**
	 * Sticky-event handler: "4" triggers a reload. The sticky event is then removed so it is not
	 * delivered again.
	 */
	@Subscriber(tag = "tag_order_using")
	public void receiveOrderDetail(String etag) {
		if ("4".equals(etag)) {
			orderform();
		}
		EventBus.getDefault().removeStickyEvent(etag.getClass(),
				"tag_order_using");
	}

	/**
	 * 个人订单
	 */
	private void orderform() {
		// Without a network it only shows a toast and ends the spinner, so a pull-down does not
		// hang.
		if (!Utils.isNetworkConnected(getActivity())) {
			ToastUtil.makeLongText(getActivity(), "对不起，请检查网络是否正常");
			lvMessage.onRefreshComplete();
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("uid", UserInfoBean.getInstance().getUid());
			map.put("token", UserInfoBean.getInstance().getToken());
			showWaitDialog();
			AnsynHttpRequest
					.requestGetOrPost(
							2,
							"https://api.example/index.php?r=default/homepage/alreadyorder",
							map, this, Constant.HOMEPAGE_ALREADYORDER);
		}
	}

	/**
	 * The spinner is ended before parsing. State 1 with a list replaces all rows, while state 1
	 * with a null list keeps the old rows. Any other state shows the server message, and an
	 * unparsable response shows the no-more-data toast.
	 */
	@Override
	public void onSuccessHttp(String responseInfo, int resultCode) {
		lvMessage.onRefreshComplete();
		super.onSuccessHttp(responseInfo, resultCode);
		if (resultCode == Constant.HOMEPAGE_ALREADYORDER) {
			AlreadyorderBean personalParkingBean = GsonUtil.GsonToBean(
					responseInfo, AlreadyorderBean.class);
			if (personalParkingBean != null
					&& personalParkingBean.getState() == 1) {
				if (personalParkingBean.getList() != null) {
					orderData.clear();
					orderData.addAll(personalParkingBean.getList());
					finishAdapter.notifyDataSetChanged();
				}
			} else if (personalParkingBean != null) {
				ToastUtil.makeLongText(getActivity(), personalParkingBean.getMessage());
			} else {
				ToastUtil.makeLongText(getActivity(), "对不起，没有更多数据");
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
