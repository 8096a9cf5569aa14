/*
 * Shows the user's current in-progress parking order and the actions available on it. onCreateView
 * hides or disables most views and then calls orderform to request the working order.
 * onSuccessHttp fills the views, stores the values the click handlers later send to other screens,
 * and picks a layout by order type; pulling down repeats the request. Sticky events under
 * tag_order_using, such as the one OrderPayActivity posts after payment, enable settlement or hide
 * the card. Settlement opens OrderPayActivity with the stored amount and orderId.
 */
package com.obbero.keepcool.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.obbero.KeepCoolProject.BaseFragment;
import com.obbero.KeepCoolProject.R;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.http.Constant;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.keepcool.model.WorkingorderBean;
import com.obbero.keepcool.mycarport.ParkingControlActivity;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.ScreenUtil;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Utils;

import java.util.HashMap;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 我的订单一正在使用中
 */
public class OrderUsingFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    /**
     * The whole order card: invisible until a response carries an order, and hidden again when
     * none is returned or an event asks for it.
     */
    private LinearLayout llOrderUsing;
    private RelativeLayout rlOrder;
    private LinearLayout llRentalTime, llPrice, llCarLocationNo;
    private TextView tvCarLocationNo, tvOrderTip, tvOrderName, tvRencentTime, tvPrice;
    private TextView btnState, btnCancleOrder, btnControlLock, btnContactPhone, tvUsingTime0, tvPrice0;
    private WebView wv;
    private PullToRefreshScrollView sc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_booking, container, false);
        initView();
        initListener();
        // The first load starts as soon as the view is built; later loads come from
        // pull-to-refresh.
        orderform();
        return rootView;
    }


    private void initView() {
        sc = (PullToRefreshScrollView) rootView.findViewById(R.id.sc);
        // Only pulling from the top triggers a refresh, which is why onPullUpToRefresh does
        // nothing.
        sc.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        llOrderUsing = (LinearLayout) rootView.findViewById(R.id.ll_order_using);
        // INVISIBLE rather than GONE keeps the card's space in the layout while it is empty.
        llOrderUsing.setVisibility(View.INVISIBLE);
        llRentalTime = (LinearLayout) rootView.findViewById(R.id.ll_rental_time);
        llPrice = (LinearLayout) rootView.findViewById(R.id.ll_price);
        llRentalTime.setVisibility(View.VISIBLE);
        llPrice.setVisibility(View.VISIBLE);
        rlOrder = (RelativeLayout) rootView.findViewById(R.id.rl_order);
        //整个预约订单信息部分
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rlOrder.getLayoutParams();
        // Sets a 10dp top margin, converted to pixels by ScreenUtil, on the order block's existing
        // layout params.
        params.topMargin = ScreenUtil.dip2px(getActivity(), 10);
        llCarLocationNo = (LinearLayout) rootView.findViewById(R.id.ll_carlocation_no);
        llCarLocationNo.setVisibility(View.GONE);
        tvCarLocationNo = (TextView) rootView.findViewById(R.id.tv_carlocation_no);//车位编号
        tvOrderTip = (TextView) rootView.findViewById(R.id.tv_order_tip);//订单提示
        tvOrderTip.setVisibility(View.GONE);
        tvOrderName = (TextView) rootView.findViewById(R.id.tv_order_name);//订单名称
        tvRencentTime = (TextView) rootView.findViewById(R.id.tv_using_time);//使用时长
        tvPrice = (TextView) rootView.findViewById(R.id.tv_cost);//费用
        btnState = (TextView) rootView.findViewById(R.id.tv_state);//当前状态
        btnCancleOrder = (TextView) rootView.findViewById(R.id.btn_cancle_order);//结算订单
        btnCancleOrder.setText("结算订单");
        // The action buttons start disabled and hidden; onSuccessHttp decides which to enable and
        // show for the loaded order.
        btnCancleOrder.setEnabled(false);
        btnControlLock = (TextView) rootView.findViewById(R.id.btn_control_carlock);//点击控制锁
        btnControlLock.setEnabled(false);
        btnContactPhone = (TextView) rootView.findViewById(R.id.tv_contact_phone);//联系车场
        btnContactPhone.setVisibility(View.VISIBLE);
        tvUsingTime0 = (TextView) rootView.findViewById(R.id.tv_using_time0);
        tvPrice0 = (TextView) rootView.findViewById(R.id.tv_cost0);
        btnState.setBackgroundResource(R.drawable.selector_round_bluebtn);
        btnState.setVisibility(View.GONE);
        btnContactPhone.setVisibility(View.GONE);
        btnCancleOrder.setVisibility(View.GONE);
        btnControlLock.setVisibility(View.GONE);

        // The WebView displays the car park logo URL from the response, with JavaScript and pinch
        // zoom on but the zoom buttons hidden.
        wv = (WebView) rootView.findViewById(R.id.wv);
        wv.setHorizontalScrollBarEnabled(false);// 水平不显示小方块
        wv.setVerticalScrollBarEnabled(false); // 垂直不显示小方块
        wv.getSettings().setJavaScriptEnabled(true); // 设置支持javascript
        wv.getSettings().setSupportZoom(true);// 支持缩放
        wv.getSettings().setBuiltInZoomControls(true); // 显示放大缩小按钮
        wv.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 自适应屏幕
        wv.getSettings().setDisplayZoomControls(false);
    }

    /**
     * Filled only by a successful response and read by onClick, so before the first load they are
     * null and the intents carry null extras.
     */
    private String carPortLogo, latitude, longitude, amount;
    private String orderId;
    private String lock, lockPhone;
    private String orderType, payable;

    private void initListener() {
        sc.setOnRefreshListener(this);
        btnState.setOnClickListener(this);
        btnCancleOrder.setOnClickListener(this);
        btnControlLock.setOnClickListener(this);
        btnContactPhone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_control_carlock://控制车锁
                // The lock values always go to ParkingControlActivity; order_id is added only for
                // order type "2".
                Intent intent = new Intent(getActivity(), ParkingControlActivity.class);
                intent.putExtra("stall_lock", lock);
                intent.putExtra("bind_phone", lockPhone);
                if ("2".equals(orderType)) {
                    intent.putExtra("order_id", orderId);
                }
                startActivity(intent);
                break;
            case R.id.tv_contact_phone://联系车场
                // mPhone starts empty, so this check fails until an order supplies a valid number;
                // the call itself is placed in dialogRightBtn.
                if (StringUtil.isPhoneNumber(mPhone)) {
                    confirmDialog("您确定要拨打电话吗？", "否", "是").show();
                } else {
                    ToastUtil.makeLongText(getActivity(), "对不起，电话号码有误，不能拨打");
                }
                break;
            case R.id.tv_state://使用/导航
                // Latitude and longitude are passed on as the strings received; nothing in this
                // try parses them.
                Intent mapIntent = new Intent(getActivity(), NavigationActivity.class);
                mapIntent.putExtra("carport_img", carPortLogo);
                mapIntent.putExtra("stall_lock", lock);
                try {
                    mapIntent.putExtra("lat", latitude);
                    mapIntent.putExtra("lon", longitude);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    ToastUtil.makeLongText(getActivity(), "对不起,车场信息有误,无法进行导航");
                    return;
                }
                startActivity(mapIntent);
                break;
            case R.id.btn_cancle_order://结算订单

                // payable is "1" when the server marked the order settleable or when a "1" or "3"
                // event arrived; otherwise only a toast is shown.
                if ("1".equals(payable)) {
                    Intent payIntent = new Intent(getActivity(), OrderPayActivity.class);
                    payIntent.putExtra("amount", amount);
                    payIntent.putExtra("orderId", orderId);
                    startActivity(payIntent);
                } else {
                    ToastUtil.makeLongText(getActivity(), "对不起，当前不可以结算");
                }
                break;
        }
    }

    @Subscriber(tag = "tag_order_using")
    public void receiveOrderDetail(String etag) {
        if ("1".equals(etag)) {
            ///可以结算
            payable = "1";
            btnCancleOrder.setEnabled(true);
        } else if ("2".equals(etag)) {
            //隐藏该页
            llOrderUsing.setVisibility(View.INVISIBLE);
        } else if ("3".equals(etag)) {
            btnControlLock.setVisibility(View.GONE);
            btnControlLock.setEnabled(false);
            payable = "1";
            btnCancleOrder.setEnabled(true);

        } else if ("4".equals(etag)) {
            //隐藏该页
            llOrderUsing.setVisibility(View.INVISIBLE);

        }
        EventBus.getDefault().removeStickyEvent(etag.getClass(), "tag_order_using");
    }


    /**
     * Set from the order's own_telephone field; the empty default fails the phone check in
     * onClick.
     */
    private String mPhone = "";

    @Override
    protected void dialogRightBtn() {
        super.dialogRightBtn();
        // ACTION_CALL dials the number directly rather than opening the dialer, which needs the
        // CALL_PHONE permission.
        Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + mPhone));
        // 启动
        startActivity(phoneIntent);
    }

    /**
     * Without a network it only toasts and ends the refresh spinner. Otherwise it posts uid and
     * token, and the reply comes back to onSuccessHttp under HOMEPAGE_WORKINGORDER.
     */
    private void orderform() {
        if (!Utils.isNetworkConnected(getActivity())) {
            ToastUtil.makeLongText(getActivity(), "对不起，请检查网络是否正常");
            sc.onRefreshComplete();
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("uid", UserInfoBean.getInstance().getUid());
            map.put("token", UserInfoBean.getInstance().getToken());
            showWaitDialog();
            AnsynHttpRequest.requestGetOrPost(2, "https://api.parking.example/index.php?r=default/homepage/workingorder", map, this, Constant.HOMEPAGE_WORKINGORDER);
        }
    }

    @Override
    public void onSuccessHttp(String responseInfo, int resultCode) {
        super.onSuccessHttp(responseInfo, resultCode);
        // The refresh spinner is stopped for every response before the result code is checked.
        sc.onRefreshComplete();
        if (resultCode == Constant.HOMEPAGE_WORKINGORDER) {
            WorkingorderBean personalParkingBean = GsonUtil.GsonToBean(responseInfo, WorkingorderBean.class);
            if (personalParkingBean != null && personalParkingBean.getState() == 1) {
                // getList returns a single order entity; null means no order is in progress, so
                // the card is hidden.
                WorkingorderBean.ListEntity entity = personalParkingBean.getList();
                if (entity != null) {
                    llOrderUsing.setVisibility(View.VISIBLE);//设置使用中的订单

                    carPortLogo = entity.getLogo();
                    wv.loadUrl(carPortLogo);
                    String orderName = entity.getOrder_name();
                    tvOrderName.setText(orderName);//设置订单名称
                    // payable switches the two actions: "1" enables settlement and disables the
                    // lock control, and any other value does the reverse.
                    payable = entity.getPayable();//0:不可结算 1:可以结算
                    if ("1".equals(payable)) {
                        btnCancleOrder.setEnabled(true);
                        btnControlLock.setEnabled(false);
                    } else {
                        btnCancleOrder.setEnabled(false);
                        btnControlLock.setEnabled(true);
                    }
                    mPhone = entity.getOwn_telephone();
                    orderId = entity.getOrder_id();
                    longitude = entity.getLongitude();
                    latitude = entity.getLatitude();
                    entity.getStall_num();
                    lock = entity.getPhysical_Address();
                    lockPhone = entity.getLock();
                    String startTime = entity.getStart_time();
                    String endTime = entity.getEnd_time();
                    String totall_time = entity.getTotall_time();
                    amount = entity.getAmount();
                    // The order type picks the layout below; for a type other than "1" or "2" only
                    // the shared fields are filled and the lock button is shown.
                    orderType = entity.getOrder_type();
                    btnControlLock.setVisibility(View.VISIBLE);

                    // Single parking shows the duration and the amount with a 元 suffix, e.g.
                    // "12元". It hides the contact and state buttons and shows settlement.
                    if ("1".equals(orderType)) {//单次停车
                        tvRencentTime.setText(totall_time);
                        llCarLocationNo.setVisibility(View.VISIBLE);
                        tvPrice.setText(amount + "元");
                        btnState.setVisibility(View.GONE);

                        btnContactPhone.setVisibility(View.GONE);

                        tvUsingTime0.setText("使用时长:");
                        tvPrice0.setText("费用:");
                        llCarLocationNo.setVisibility(View.GONE);
                        btnCancleOrder.setVisibility(View.VISIBLE);
                    } else if ("2".equals(orderType)) {//预约停车
                        tvRencentTime.setText(startTime + "----" + endTime);
                        tvPrice.setText("￥" + amount);
                        llCarLocationNo.setVisibility(View.GONE);
                        btnCancleOrder.setVisibility(View.VISIBLE);
                        btnState.setVisibility(View.GONE);

                        btnContactPhone.setVisibility(View.VISIBLE);
                    }

                } else {
                    llOrderUsing.setVisibility(View.INVISIBLE);//隐藏使用中的订单

                }
            } else if (personalParkingBean != null) {
                ToastUtil.makeLongText(getActivity(), personalParkingBean.getMessage());
            }
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // A pull-down reloads the whole order through the same request as the first load.
        orderform();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }
}
