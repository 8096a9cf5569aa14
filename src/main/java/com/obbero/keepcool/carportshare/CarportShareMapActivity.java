/*
 * Shows communities with shared parking on a map, using a list handed in through the launching
 * intent, and shows one community's details in a popup above the bottom bar. onCreate sets up the
 * map, starts a location client and wires the title bar, search label and zoom buttons to this
 * activity. The first location answer stops the client. On success the camera moves to the user, a
 * marker is placed there, and one marker per list entry is added, each titled with its list index.
 * On failure the camera only zooms out. A marker tap turns the title back into an index and
 * requires login before any popup opens.
 */
package com.obbero.keepcool.carportshare;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.obbero.KeepCoolProject.BaseActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.customview.TitleBar;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.keepcool.model.VillageDepotBean;
import com.obbero.login.LoginActivity;
import com.obbero.utils.LogUtil;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Utils;

import java.util.List;

/**
 * 车位共享地图
 */
public class CarportShareMapActivity extends BaseActivity implements AMap.OnMarkerClickListener, AMapLocationListener, View.OnClickListener {

    private TitleBar title_bar;
    private TextView tv_search_name;
    private ImageView iv_zoomin,iv_zoomout;

    private PopupWindow popupWindow;
    private View bottom_view;

    /**
     * Marker titles are indexes into this list, so its order must stay fixed once markers exist.
     * It is read from the intent extra "list" and is never changed afterwards.
     */
    private List<VillageDepotBean.ListEntity> list;

    private MapView mapView;
    private UiSettings mUiSettings;//定义一个UiSettings对象
    private AMap aMap;
    private AMapLocationClient mlocationClient;
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClientOption mLocationOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_carport_share_map);
        // init must run before initLocation because the location callback uses aMap, which init
        // assigns.
        init(savedInstanceState);
        initLocation();
        setListener();
    }

    private void init(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The list arrives serialized in the intent and is cast back to a list of ListEntity.
        if(intent.hasExtra("list")) {
            list = (List<VillageDepotBean.ListEntity>) intent.getSerializableExtra("list");
        }
        title_bar = (TitleBar)findViewById(R.id.title_bar);
        bottom_view = findViewById(R.id.bottom_view);
        tv_search_name = (TextView)findViewById(R.id.tv_search_name);
        iv_zoomin = (ImageView)findViewById(R.id.iv_zoomin);
        iv_zoomout = (ImageView)findViewById(R.id.iv_zoomout);

        mapView = (MapView)findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);// 此方法必须调用
        // aMap is null in a fresh instance, so this setup block runs once for each onCreate.
        if(aMap == null) {
            aMap = mapView.getMap();

            mUiSettings = aMap.getUiSettings();//实例化UiSettings类对象
            mUiSettings.setZoomControlsEnabled(false);//不显示缩放按钮
            mUiSettings.setMyLocationButtonEnabled(false);//不显示定位按钮

            // Turns on the SDK's own location layer. The user's spot is also marked by hand in
            // onLocationChanged.
            aMap.setMyLocationEnabled(true);
            aMap.setOnMarkerClickListener(this);
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
            // Starting zoom level until a location answer arrives. A successful answer animates to
            // the same level 15.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        }
    }

    private void setListener() {
        // The title bar reports to leftClick and rightClick. The other three views report to
        // onClick.
        title_bar.setTopBarClickListener(this);
        tv_search_name.setOnClickListener(this);
        iv_zoomin.setOnClickListener(this);
        iv_zoomout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search_name:
                Intent intent = new Intent(this,CarportSearchActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_zoomin:
                // Zoom in and zoom out each move one level, animated through changeCamera.
                changeCamera(CameraUpdateFactory.zoomIn());
                break;
            case R.id.iv_zoomout:
                changeCamera(CameraUpdateFactory.zoomOut());
                break;
        }
    }

    @Override
    public void leftClick() {
    }

    /**
     * Animates over 1000 ms with no completion callback. Before aMap is set the request is
     * dropped.
     */
    private void changeCamera(CameraUpdate update) {
        if(aMap != null)
            aMap.animateCamera(update, 1000, null);
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        // A client is built and started only when none exists. This runs only from onCreate, so
        // once the first answer has stopped and cleared the client, this activity instance
        // requests no further fix.
        if(mlocationClient == null) {
            mlocationClient = new AMapLocationClient(getApplicationContext());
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
            //开始定位
            mlocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        // A second call finds the field null and only stores null again, so both the first answer
        // and onDestroy can call this.
        if(null != mlocationClient) {
            //停止定位
            mlocationClient.stopLocation();
            //销毁定位客户端,同时销毁本地定位服务
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }
    @Override
    public void rightClick() {
        super.rightClick();
        // The right title-bar button closes the map screen.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs the host's lifecycle calls forwarded to it, here and in onPause,
        // onSaveInstanceState and onDestroy.
        mapView.onResume();
    }
    @Override
    protected void onPause() {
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
        mapView.onDestroy();
        // Locating runs on through a pause until its first answer, which stops it, or until here.
        stopLocation();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        //当前位置的Marker没有标题,不对应任何车位
        if(marker.getTitle() == null) {
            // Returning true marks the tap as handled by this listener.
            return true;
        }
        // Logged-out users go to the login screen instead of seeing details.
        if(UserInfoBean.getInstance().isLogin()) {
            //没有空余车位时,不弹窗
            if(list.get(Integer.valueOf(marker.getTitle())).getStall_num().equals("0")) {
                ToastUtil.makeShortText(this,"没有空余车位");
            }else {
                showPop(marker.getTitle());
            }
        }else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
        return true;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            Log.e("Log", "定位=aMapLocation.getErrorCode()=="+ aMapLocation.getErrorCode());
            // Error code 0 means the fix succeeded. Any other code takes the else branch.
            if (aMapLocation.getErrorCode() == 0) {
                LogUtil.e(aMapLocation.getAddress() +",纬度"+aMapLocation.getLatitude()+",经度" + aMapLocation.getLongitude());
                // The camera animates to the fix at zoom 15. The marker added below is centered on
                // the point and has no title, so onMarkerClick ignores it.
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new com.amap.api.maps2d.model.LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()),15f));
                //显示Marker
                aMap.addMarker(new MarkerOptions().position(new com.amap.api.maps2d.model.LatLng(aMapLocation.getLatitude(),aMapLocation.getLongitude()))
                        .anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker)));

                // Stopping before addMarker makes this a one-time fix. Without it, each 5000 ms
                // update would add another full set of community markers.
                stopLocation();
                addMarker();
            } else {
                stopLocation();
                // After a failed fix the client is stopped and the camera only zooms out to 11. No
                // community markers are added on this path.
                aMap.moveCamera(CameraUpdateFactory.zoomTo(11));
            }
        }
    }

    /**
     * Builds one marker per list entry by inflating marker_layout, choosing its icon by stall
     * count and rendering the view into the marker icon. Entries with no free space get no price
     * text.
     */
    private void addMarker() {

        VillageDepotBean.ListEntity listEntity;
        for (int i = 0; i < list.size(); i++) {
            listEntity = list.get(i);
            if(aMap != null) {
                View back_view = LayoutInflater.from(this).inflate(R.layout.marker_layout,null);
                TextView  tvMoney = (TextView) back_view.findViewById(R.id.tv_price);
                ImageView iv = (ImageView) back_view.findViewById(R.id.iv_marker_icon);
                // Stall count is compared as a string, so only exactly "0" counts as full.
                if(listEntity.getStall_num().equals("0")) {
                    iv.setImageResource(R.drawable.icon_personal_empty);
                }else {
                    iv.setImageResource(R.drawable.icon_personal_normal);
                    // The price string is parsed to a double before StringUtil.doubleTrans formats
                    // it for the label.
                    tvMoney.setText(StringUtil.doubleTrans(Double.valueOf(listEntity.getPrice())));
                }

                MarkerOptions  marker = new MarkerOptions()
                        .position(new LatLng(Double.valueOf(listEntity.getLatitude()), Double.valueOf(listEntity.getLongitude())))
                        .title(String.valueOf(i))
                        .icon(BitmapDescriptorFactory.fromView(back_view));
                aMap.addMarker(marker);

                //初始化popupwindow
                if(i == 0) showPop("0");
            }
        }

    }

    /**
     * The PopupWindow is created once and reused. Its content view is inflated fresh and filled
     * for the chosen index on every call.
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
        final View carinfo_view = LayoutInflater.from(this).inflate(R.layout.carport_share_info,null);
        // Measuring with unspecified sizes gives a height before the view is shown. That height is
        // used below to place the popup.
        carinfo_view.measure(0,0);

        initCarInfo(carinfo_view,title);

        popupWindow.setContentView(carinfo_view);
        //显示在bottom_view上方
        int[] localtion = new int[2];
        // Example: if bottom_view's top is at screen y 1700 and the content measures 300, the
        // popup is placed at y 1400 so it ends where bottom_view begins.
        bottom_view.getLocationOnScreen(localtion);
        popupWindow.showAtLocation(tv_search_name,Gravity.NO_GRAVITY,localtion[0],localtion[1] - popupWindow.getContentView().getMeasuredHeight());
    }

    /**
     * position is a list index in string form, as stored in a marker title.
     */
    private void initCarInfo(View v, String position) {
        final VillageDepotBean.ListEntity listEntity = list.get(Integer.valueOf(position));

        TextView tv = (TextView) v.findViewById(R.id.tv_detail);
        // Only the detail text opens the community screen, passing the community id and distance.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Intent intent = new Intent(CarportShareMapActivity.this, CarportShareClassifyActivity.class);
                intent.putExtra("community_id",listEntity.getCommunity());
                intent.putExtra("distance",String.valueOf(listEntity.getDistance()));
                startActivity(intent);
            }
        });

        TextView tv_village_name = (TextView) v.findViewById(R.id.tv_village_name);
        tv_village_name.setText(listEntity.getCommunity_name());
        TextView tv_distance = (TextView) v.findViewById(R.id.tv_distance);
        // The distance is shown as stored, followed by the unit 米.
        tv_distance.setText(listEntity.getDistance() + "米");
        TextView tv_charge_standard = (TextView) v.findViewById(R.id.tv_charge_standard);
        String fee_info = String.format(getResources().getString(R.string.fee_standard),listEntity.getPrice());
        // Passes the range from the first "(" to the end of the formatted fee text, with size 13,
        // to Utils.setTextSize.
        Utils.setTextSize(this, fee_info, tv_charge_standard, fee_info.indexOf("("), fee_info.length(), 13);

    }
}
