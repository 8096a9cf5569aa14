/*
 * Shows a parking-spot map page. init reads the spot image address and lock details from the
 * launching Intent, loads that address into a WebView, and gives the GridView a floor adapter with
 * position 2 preselected. The lock-control button stays visible only when the "flag" extra is true
 * or absent and both the lock and its bound phone are non-empty. Tapping the button passes the
 * lock, phone, order type and order id on to ParkingControlActivity. onCreate must call init
 * before initListener, because the listeners are attached to views that init looks up.
 */
package com.obbero.keepcool.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.obbero.KeepCoolProject.BaseActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.customview.TitleBar;
import com.obbero.keepcool.adapter.OrderCarportFloorAdapter;
import com.obbero.keepcool.mycarport.ParkingControlActivity;
import com.obbero.utils.StringUtil;

/**
 * 车位地图 车位停车图
 */

public class CarPortMapActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private GridView gv_carport;
    private OrderCarportFloorAdapter mapAdapter;
    private TextView btnControl;
    private WebView wv;
    /**
     * These are copied from Intent extras in init and reused unchanged by onClick, so each is null
     * whenever the launcher did not supply it.
     */
    private String carPortLogo, lock, lockPhone, orderType, orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_port_map);
        init();
        initListener();
    }

    private void init() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        gv_carport = (GridView) findViewById(R.id.gv_carport);
        btnControl = (TextView) findViewById(R.id.btn_control_carlock);
        mapAdapter = new OrderCarportFloorAdapter(this);
        mapAdapter.setSelectedPostion(2);
        gv_carport.setAdapter(mapAdapter);
        Intent intent = getIntent();
        carPortLogo = intent.getStringExtra("carport_img");
        lock = intent.getStringExtra("stall_lock");
        lockPhone = intent.getStringExtra("bind_phone");
        orderType = intent.getStringExtra("order_type");
        orderId = intent.getStringExtra("order_id");
        // A missing "flag" extra defaults to true, so in that case the button is hidden only for
        // an empty lock or phone; an explicit false hides it whatever the lock data is.
        if (intent.getBooleanExtra("flag", true)) {
            if (StringUtil.isEmpty(lock) || StringUtil.isEmpty(lockPhone)) {
                btnControl.setVisibility(View.INVISIBLE);
            }
        } else {
            btnControl.setVisibility(View.INVISIBLE);
        }
        wv = (WebView) findViewById(R.id.wv);
        wv.setHorizontalScrollBarEnabled(false);
        wv.setVerticalScrollBarEnabled(false);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setSupportZoom(true);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wv.getSettings().setDisplayZoomControls(false);
        // The page is loaded only after every setting above has been applied, so JavaScript, zoom
        // and single-column layout take effect for the first load.
        wv.loadUrl(carPortLogo);
    }

    private void initListener() {
        titleBar.setTopBarClickListener(this);
        btnControl.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_control_carlock:
                Intent intent = new Intent(this, ParkingControlActivity.class);
                intent.putExtra("stall_lock", lock);
                intent.putExtra("bind_phone", lockPhone);
                intent.putExtra("order_type", orderType);
                intent.putExtra("order_id", orderId);
                startActivity(intent);
                break;
        }
    }
}
