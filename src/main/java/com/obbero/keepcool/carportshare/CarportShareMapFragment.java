/*
 * Shows nearby shared-parking communities on a map inside a fragment, fetching the list from a
 * server around the user's first location fix. onViewCreated sets up the map, wires the search
 * label and zoom buttons, and starts locating. The first fix stops the client, marks the user, and
 * sends the coordinates with the user's uid and token. A response tagged 10006 is appended to
 * list, drawn as markers titled with list indexes, and the first community with free stalls is
 * shown in a popup. onRefresh clears the map and list and locates again, which builds a new client
 * because stopLocation leaves the field null.
 */
package com.obbero.keepcool.carportshare;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.obbero.KeepCoolProject.BaseFragment;
import com.obbero.KeepCoolProject.R;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.keepcool.model.VillageDepotBean;
import com.obbero.login.LoginActivity;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 车位共享地图
 */
public class CarportShareMapFragment extends BaseFragment implements AMapLocationListener, AMap.OnMarkerClickListener,View.OnClickListener {

    private TextView tv_search_name;
    private ImageView iv_zoomin,iv_zoomout;

    private PopupWindow popupWindow;
    private View bottom_view;

    /**
     * Filled only from server responses. initView sets a new empty list, onSuccessHttp appends to
     * it, and onRefresh empties it; marker titles are indexes into it.
     */
    private List<VillageDepotBean.ListEntity> list;

    private MapView mapView;
    private UiSettings mUiSettings;//定义一个UiSettings对象
    private AMap aMap;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_carport_share_map,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before initLocation so aMap exists when the location callback uses it.
        initView(view,savedInstanceState);
        setListener();
        initLocation();
    }

    private void initView(View view, Bundle savedInstanceState) {
        bottom_view = view.findViewById(R.id.bottom_view);
        tv_search_name = (TextView)view.findViewById(R.id.tv_search_name);
        iv_zoomin = (ImageView)view.findViewById(R.id.iv_zoomin);
        iv_zoomout = (ImageView)view.findViewById(R.id.iv_zoomout);

        mapView = (MapView)view.findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);// 此方法必须调用
        if(aMap == null) {
            aMap = mapView.getMap();

            mUiSettings = aMap.getUiSettings();//实例化UiSettings类对象
            mUiSettings.setZoomControlsEnabled(false);//不显示缩放按钮
            mUiSettings.setMyLocationButtonEnabled(false);//不显示定位按钮

            aMap.setMyLocationEnabled(true);
            aMap.setOnMarkerClickListener(this);
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
            aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        }
        // A new empty list is made each time the view is created, before any response can arrive.
        list = new ArrayList<>();
    }

    private void setListener() {
        tv_search_name.setOnClickListener(this);
        iv_zoomin.setOnClickListener(this);
        iv_zoomout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search_name:
                Intent intent = new Intent(context,CarportSearchActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_zoomin:
                changeCamera(CameraUpdateFactory.zoomIn());
                break;
            case R.id.iv_zoomout:
                changeCamera(CameraUpdateFactory.zoomOut());
                break;
        }
    }

    private void changeCamera(CameraUpdate update) {
        if(aMap != null)
            aMap.animateCamera(update, 1000, null);
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        // The client is built only when none exists. After stopLocation has cleared it, the next
        // call from onRefresh builds a fresh one.
        if(mlocationClient == null) {
            mlocationClient = new AMapLocationClient(getActivity().getApplicationContext());
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 持续定位，定位成功或失败后调用stopLocation()停止
            mLocationOption.setOnceLocation(false);
            //设置定位间隔,单位毫秒
            mLocationOption.setInterval(5000);
        }
        // Starts outside the null check, so every call restarts locating, even on a client that
        // already exists.
        mlocationClient.startLocation();
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        if(null != mlocationClient) {
            //停止定位
            mlocationClient.stopLocation();
            //销毁定位客户端,同时销毁本地定位服务
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Locating that has not yet answered is stopped here along with the map view.
        mapView.onDestroy();
        // Locating runs on through a pause until its first answer, which stops it, or until here.
        stopLocation();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        //当前位置的Marker没有标题,不对应任何车位
        if(marker.getTitle() == null) {
            return true;
        }
        // Unlike addMarker's auto-popup, a tap here does not check stall count. A full community's
        // marker also opens its popup for logged-in users.
        if(UserInfoBean.getInstance().isLogin()) {
            showPop(marker.getTitle());
        }else {
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
        }
        return true;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new com.amap.api.maps2d.model.LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()),15f));
                //显示Marker
                aMap.addMarker(new MarkerOptions().position(new com.amap.api.maps2d.model.LatLng(aMapLocation.getLatitude(),aMapLocation.getLongitude()))
                        .anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker)));

                // Stopping first means later fixes cannot send repeat requests or draw duplicate
                // markers.
                stopLocation();

                // Longitude is passed first, matching getRentInfo's parameter order.
                getRentInfo(aMapLocation.getLongitude(),aMapLocation.getLatitude());
            } else {
                stopLocation();
                aMap.moveCamera(CameraUpdateFactory.zoomTo(11));
            }
        }
    }

    /**
     * Sends the coordinates as strings plus the logged-in user's uid and token, with this fragment
     * as the callback and 10006 as the request code. When there is no network only a toast
     * appears, and the map keeps just the user's marker.
     */
    private void getRentInfo(double longitude, double latitude) {
        if(Utils.isNetworkConnected(context)) {
            showWaitDialog();
            HashMap<String,String> params = new HashMap<>();
            params.put("longitude",String.valueOf(longitude));
            params.put("latitude",String.valueOf(latitude));
            params.put("uid", UserInfoBean.getInstance().getUid());
            params.put("token",UserInfoBean.getInstance().getToken());
            AnsynHttpRequest.requestGetOrPost(2, "https://api.carport.example/index.php?r=default/kt/communitylist", params, this, 10006);
        }else {
            ToastUtil.makeShortText(context,"请检查网络!");
        }
    }

    @Override
    public void onSuccessHttp(String responseInfo, int resultCode) {
        super.onSuccessHttp(responseInfo, resultCode);
        switch (resultCode) {
            case 10006:
                VillageDepotBean villageDepotBean = GsonUtil.GsonToBean(responseInfo, VillageDepotBean.class);
                // State 1 is the success path. Any other state shows the server's message and adds
                // nothing.
                if(villageDepotBean.getState() == 1) {
                    if(villageDepotBean.getList() != null && villageDepotBean.getList().size() > 0) {
                        // Entries are appended, and addMarker then draws markers for the whole
                        // list. onRefresh empties the list first so a refresh does not carry old
                        // entries forward.
                        list.addAll(villageDepotBean.getList());
                        addMarker();
                    }
                }else {
                    ToastUtil.makeShortText(context,villageDepotBean.getMessage());
                }
                break;
        }
    }

    /**
     * Draws one marker per list entry, then opens the popup for the first entry with free stalls.
     */
    private void addMarker() {

        VillageDepotBean.ListEntity listEntity;
        for (int i = 0; i < list.size(); i++) {
            listEntity = list.get(i);
            if(aMap != null) {
                View back_view = LayoutInflater.from(context).inflate(R.layout.marker_layout,null);
                TextView  tvMoney = (TextView) back_view.findViewById(R.id.tv_price);
                ImageView iv = (ImageView) back_view.findViewById(R.id.iv_marker_icon);
                if(listEntity.getStall_num().equals("0")) {
                    iv.setImageResource(R.drawable.icon_personal_empty);
                    // Full communities show the text 空 in place of a price.
                    tvMoney.setText("空");
                }else {
                    iv.setImageResource(R.drawable.icon_personal_normal);
                    tvMoney.setText(StringUtil.doubleTrans(Double.valueOf(listEntity.getPrice())));
                }

                MarkerOptions  marker = new MarkerOptions()
                        .position(new LatLng(Double.valueOf(listEntity.getLatitude()), Double.valueOf(listEntity.getLongitude())))
                        .title(String.valueOf(i))
                        .icon(BitmapDescriptorFactory.fromView(back_view));
                aMap.addMarker(marker);
            }
        }

        //弹出第一个有空余车位的小区信息
        for (int i = 0; i < list.size(); i++) {
            listEntity = list.get(i);
            if(!listEntity.getStall_num().equals("0")) {
                showPop(String.valueOf(i));
                break;
            }
        }

    }

    /**
     * The popup window is built once and reused. Each call inflates new content for the given
     * index and shows it just above bottom_view.
     */
    private void showPop(String title) {
        if(popupWindow == null) {
            popupWindow = new PopupWindow();
            popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            BitmapDrawable dw = new BitmapDrawable();
            popupWindow.setBackgroundDrawable(dw);
        }

        View carinfo_view = LayoutInflater.from(context).inflate(R.layout.carport_share_info,null);
        // Unspecified measure specs give the content height used in the placement offset below.
        carinfo_view.measure(0,0);

        initCarInfo(carinfo_view,title);

        popupWindow.setContentView(carinfo_view);
        //显示在bottom_view上方
        int[] localtion = new int[2];
        bottom_view.getLocationOnScreen(localtion);
        // The popup's top is set to bottom_view's screen y minus the content height.
        // tv_search_name serves only as the anchor view passed to showAtLocation.
        popupWindow.showAtLocation(tv_search_name,Gravity.NO_GRAVITY,localtion[0],localtion[1] - popupWindow.getContentView().getMeasuredHeight());
    }

    private void initCarInfo(View v, String position) {
        final VillageDepotBean.ListEntity listEntity = list.get(Integer.valueOf(position));
        // Here the whole popup content opens the community screen, passing the community id and
        // distance as a string.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Intent intent = new Intent(context, CarportShareClassifyActivity.class);
                intent.putExtra("community_id",listEntity.getCommunity());
                intent.putExtra("distance",String.valueOf(listEntity.getDistance()));
                startActivity(intent);
            }
        });

        TextView tv_village_name = (TextView) v.findViewById(R.id.tv_village_name);
        tv_village_name.setText(listEntity.getCommunity_name());
        TextView tv_distance = (TextView) v.findViewById(R.id.tv_distance);
        tv_distance.setText(listEntity.getDistance() + "米");
        TextView tv_charge_standard = (TextView) v.findViewById(R.id.tv_charge_standard);
        // The price fills the fee_standard format. The range from the first "(" to the end goes to
        // Utils.setTextSize with size 13.
        String fee_info = String.format(getResources().getString(R.string.fee_standard),listEntity.getPrice());
        Utils.setTextSize(context, fee_info, tv_charge_standard, fee_info.indexOf("("), fee_info.length(), 13);
    }

    /**
     * Removes every marker, including the user's, empties the list and locates again. The whole
     * fix, request and marker flow then repeats from onLocationChanged.
     */
    public void onRefresh() {
        aMap.clear();
        list.clear();
        initLocation();
    }
}
