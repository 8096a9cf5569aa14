/*
 * Searches parking lots by name near the device's current position and lists the matches. Tapping
 * search stores the trimmed name, hands it to the adapter and starts a single high-accuracy
 * location fix. The location callback then posts longitude, latitude and that name with request
 * code Constant.HTTP_SEARCHPARKING. The response replaces the list contents and toggles an
 * empty-result tip, and tapping a row opens CarportInfoActivity with the chosen
 * ParkingLotDetailBean. The location client is created once in init and destroyed in onDestroy.
 */
package com.obbero.keepcool.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbero.KeepCoolProject.BaseActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.customview.TitleBar;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.http.Constant;
import com.obbero.keepcool.adapter.SearchParkingLotdapter;
import com.obbero.keepcool.model.ParkingLotBean;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.LogUtil;
import com.obbero.utils.PullToRefreshViewUtils;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索停车场
 */
public class ParkingLotSearchActivity extends BaseActivity implements AMapLocationListener, View.OnClickListener, AdapterView.OnItemClickListener {

    private TitleBar titleBar;
    private PullToRefreshListView lv_parking_search;
    private EditText et_search_name;
    private TextView tv_search, tv_tip;
    private SearchParkingLotdapter searchParkingLotAdapter;
    /**
     * This list is shared with the adapter by reference and is cleared and refilled in place, so
     * notifyDataSetChanged is enough to redraw it.
     */
    private List<ParkingLotBean.ParkingLotDetailBean> list;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Set on each search tap and read later in searchParkingLot, so the request uses the name from
     * tap time even if the field is edited while the fix is pending.
     */
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parkinglot_search);
        init();
        setListener();
    }

    private void init() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        lv_parking_search = (PullToRefreshListView) findViewById(R.id.lv_parking_search);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        et_search_name = (EditText) findViewById(R.id.et_search_name);
        et_search_name.setHint("请输入停车场名字");
        PullToRefreshViewUtils.setText(lv_parking_search);

        list = new ArrayList<>();
        searchParkingLotAdapter = new SearchParkingLotdapter(this, list);
        lv_parking_search.setAdapter(searchParkingLotAdapter);
        // Built once per activity; with the options set below, each startLocation call yields one
        // callback to onLocationChanged.
        mlocationClient = new AMapLocationClient(getApplicationContext());
        mLocationOption = new AMapLocationClientOption();
// 设置定位监听
        mlocationClient.setLocationListener(this);
// 设置为高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置为只定位一次
        mLocationOption.setOnceLocation(true);
        mlocationClient.setLocationOption(mLocationOption);
    }

    private void setListener() {
        titleBar.setTopBarClickListener(this);
        tv_search.setOnClickListener(this);
        lv_parking_search.setOnItemClickListener(this);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null fix is ignored without any message.
        if (aMapLocation != null) {
            // Error code 0 means a valid fix. Other codes end here without a search, saying so.
            if (aMapLocation.getErrorCode() == 0) {
                LogUtil.e(aMapLocation.getAddress() + ",纬度" + aMapLocation.getLatitude() + ",经度" + aMapLocation.getLongitude());
                // Longitude is passed first and latitude second, matching searchParkingLot's
                // parameter order.
                searchParkingLot(aMapLocation.getLongitude(), aMapLocation.getLatitude());
            } else {
                ToastUtil.makeShortText(this, "定位失败");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                name = et_search_name.getText().toString().trim();
                // Input made only of spaces trims to empty and is rejected before any location
                // request.
                if (StringUtil.isEmpty(name)) {
                    ToastUtil.makeShortText(this,"请输入搜索名称");
                } else {
                    // Set before the fix starts, so the adapter already holds the search term when
                    // the new results are drawn.
                    searchParkingLotAdapter.setLikeName(name);
                    mlocationClient.startLocation();
                }

                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // PullToRefreshListView counts its refresh header as row 0, so data rows start at 1.
        // Tapping the first lot gives position 1, which maps to list.get(0).
        ParkingLotBean.ParkingLotDetailBean bean = list.get(position - 1);
        Intent intent = new Intent(this, CarportInfoActivity.class);
        // putExtra accepts the bean only because it is Serializable or Parcelable.
        intent.putExtra("parkinfo", bean);
        startActivity(intent);
    }

    private void searchParkingLot(double longitude, double latitude) {
        // When offline, only a toast is shown: no wait dialog and no request.
        if (Utils.isNetworkConnected(this)) {
            showWaitDialog();
            HashMap<String, String> map = new HashMap<>();
            map.put("longitude", String.valueOf(longitude));
            map.put("latitude", String.valueOf(latitude));
            map.put("name", name);
            AnsynHttpRequest.requestGetOrPost(2, "https://api.example/index.php?r=default/homepage/searchparking", map, this, Constant.HTTP_SEARCHPARKING);
        } else {
            ToastUtil.makeShortText(this, "请检查网络!");
        }
    }

    @Override
    public void onSuccessHttp(String responseInfo, int resultCode) {
        super.onSuccessHttp(responseInfo, resultCode);
        if (resultCode == Constant.HTTP_SEARCHPARKING) {
            ParkingLotBean parkingLotBean = GsonUtil.GsonToBean(responseInfo, ParkingLotBean.class);
            // Any state other than 1 toasts the message and leaves the previous results on screen.
            if (parkingLotBean.getState() == 1) {
                // Clearing first makes a new search replace the results rather than append to
                // them. For example, three results followed by a search that finds none gives a
                // size of 0, and the tip is shown.
                list.clear();
                if (parkingLotBean.getList() != null && parkingLotBean.getList().size() > 0) {
                    list.addAll(parkingLotBean.getList());
                }
                searchParkingLotAdapter.notifyDataSetChanged();
                if (list.size() > 0) {
                    tv_tip.setVisibility(View.GONE);
                } else {
                    tv_tip.setVisibility(View.VISIBLE);
                }
            } else {
                ToastUtil.makeShortText(this, parkingLotBean.getMessage());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client created in init.
        mlocationClient.onDestroy();
    }
}
