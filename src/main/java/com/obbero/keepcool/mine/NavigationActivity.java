/*
 * Shows navigation to a car park whose coordinates and details arrive as Intent extras. The lat
 * and lon strings are parsed into mEndLatlng, the end point the BaseNaviActivity base class uses,
 * and the AMapNaviView is set up with the saved state and the activity as its listener. The other
 * extras are kept only so the title bar's right button can forward them to CarPortMapActivity.
 */
package com.obbero.keepcool.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.model.NaviLatLng;
import com.obbero.KeepCoolProject.R;
import com.obbero.customview.TitleBar;
import com.obbero.keepcool.mycarport.BaseNaviActivity;
import com.obbero.utils.ToastUtil;

/**
 * 我的导航页面
 */
public class NavigationActivity extends BaseNaviActivity implements View.OnClickListener {

	private TitleBar titleBar;

	// 传递停车场详情信息过来
	private String carPortLogo;
	private String lock; // 是否加锁
	private String lockPhone; // 关联电话
	private String orderType; // 订单类型
	private String orderId; // 订单id
	private boolean flag; // 由何处跳转过来

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_navigation);

		ToastUtil.makeLongText(NavigationActivity.this, "正在为您定位和计算路径,请稍后...");

		// 接收外部传递过来的数据
		Intent intent = getIntent();
		carPortLogo = intent.getStringExtra("carport_img");
		lock = intent.getStringExtra("stall_lock");
		lockPhone = intent.getStringExtra("bind_phone");
		orderType = intent.getStringExtra("order_type");
		orderId = intent.getStringExtra("order_id");
		// Defaults to true when the extra is absent, and is passed on unchanged.
		flag = intent.getBooleanExtra("flag", true);

		String lat = intent.getStringExtra("lat");
		String lon = intent.getStringExtra("lon");
		// A missing lat or lon makes Double.valueOf throw NullPointerException, and non-numeric
		// text throws NumberFormatException. In either case a toast is shown, mEndLatlng is not
		// assigned here, and setup still continues.
		try {
			mEndLatlng = new NaviLatLng(Double.valueOf(lat), Double.valueOf(lon));
		} catch (NumberFormatException | NullPointerException e) {
			ToastUtil.makeLongText(this, "对不起,位置信息有误，不能为您导航");
			e.printStackTrace();
		}

		initView(savedInstanceState);

		initListener();

	}

	private void initView(Bundle savedInstanceState) {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		tvStartNavigation = (TextView) findViewById(R.id.btn_start_navigation);
		mAMapNaviView = (AMapNaviView) findViewById(R.id.navi_view);
		// The saved state is forwarded to the navi view's onCreate, and the activity registers as
		// its listener before the view options are applied.
		mAMapNaviView.onCreate(savedInstanceState);
		mAMapNaviView.setAMapNaviViewListener(this);

		setAmapNaviViewOptions();
	}

	private void initListener() {
		titleBar.setTopBarClickListener(this);
		tvStartNavigation.setOnClickListener(this);
	}

	@Override
	public void rightClick() {
		super.rightClick();
		// The same six extras received in onCreate are forwarded under the same keys, so the map
		// screen gets the car park details and origin flag.
		Intent intent = new Intent(this, CarPortMapActivity.class);
		intent.putExtra("carport_img", carPortLogo);
		intent.putExtra("stall_lock", lock);
		intent.putExtra("bind_phone", lockPhone);
		intent.putExtra("order_type", orderType);
		intent.putExtra("order_id", orderId);
		intent.putExtra("flag", flag);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
}
