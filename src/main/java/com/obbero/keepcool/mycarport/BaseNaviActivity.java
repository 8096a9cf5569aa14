/*
 * Base for driving navigation screens. It registers with the AMapNavi singleton in onCreate,
 * forwards lifecycle calls to the subclass's AMapNaviView, and answers engine callbacks in turn.
 * Init success requests a route from the current position to mEndLatlng, route success starts GPS
 * navigation, and navigation start hides tvStartNavigation. Subclasses must set mAMapNaviView
 * before onResume and tvStartNavigation before navigation starts.
 */
package com.obbero.keepcool.mycarport;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.NaviLatLng;
import com.obbero.KeepCoolProject.BaseActivity;
import com.obbero.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航基类: 子类在onCreate里设置 mEndLatlng 和 mAMapNaviView, 导航引擎就绪后从当前位置计算到
 * mEndLatlng 的驾车路线, 计算成功后开始导航
 */
public class BaseNaviActivity extends BaseActivity implements AMapNaviListener, AMapNaviViewListener {

	protected AMapNaviView mAMapNaviView;
	protected AMapNavi mAMapNavi;
	// 终点, 位置信息有误时为null
	protected NaviLatLng mEndLatlng;
	protected TextView tvStartNavigation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAMapNavi = AMapNavi.getInstance(getApplicationContext());
		mAMapNavi.addAMapNaviListener(this);
	}

	/**
	 * Call only after mAMapNaviView is set; it turns off the view's settings menu.
	 */
	protected void setAmapNaviViewOptions() {
		AMapNaviViewOptions viewOptions = new AMapNaviViewOptions();
		viewOptions.setSettingMenuEnabled(false);
		mAMapNaviView.setViewOptions(viewOptions);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAMapNaviView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAMapNaviView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAMapNaviView.onDestroy();
		// The engine is a shared singleton, so navigation is stopped and this listener removed
		// here; otherwise the finished activity would keep receiving callbacks.
		mAMapNavi.stopNavi();
		mAMapNavi.removeAMapNaviListener(this);
	}

	@Override
	public void onInitNaviSuccess() {
		// With a null end point no route is requested, so navigation never starts.
		if (mEndLatlng != null) {
			List<NaviLatLng> endList = new ArrayList<NaviLatLng>();
			endList.add(mEndLatlng);
			mAMapNavi.calculateDriveRoute(endList, null, AMapNavi.DrivingDefault);
		}
	}

	@Override
	public void onCalculateRouteSuccess() {
		mAMapNavi.startNavi(AMapNavi.GPSNaviMode);
	}

	@Override
	public void onCalculateRouteFailure() {
		ToastUtil.makeShortText(this, "定位失败,不能为您计算路径");
	}

	@Override
	public void onStartNavi(int type) {
		// 已开始导航
		tvStartNavigation.setVisibility(View.GONE);
	}

	@Override
	public void onNaviViewLoaded() {
	}
}
