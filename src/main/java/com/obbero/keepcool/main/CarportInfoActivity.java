/*
 * Shows one parking lot's details and routes the user to booking or navigation. The lot arrives as
 * the parkinfo Intent extra, and its statue decides the button label and colour. getParkingInfo
 * then requests the lot details and loads a price page into wv_price. The reply, handled in
 * onSuccessHttp, stores type and pic and fills the text fields, and only for statue 2 does it list
 * company stalls. onClick uses statue and the stored type to open OrderCarportActivity,
 * OrderInfoActivity or NavigationActivity, and onItemClick opens OrderInfoActivity for a company
 * stall.
 */
package com.obbero.keepcool.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.obbero.KeepCoolProject.BaseActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.customview.MyListView;
import com.obbero.customview.TitleBar;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.http.Constant;
import com.obbero.keepcool.adapter.OrderInfoCarportAdapter;
import com.obbero.keepcool.listener.ListItemClickListener;
import com.obbero.keepcool.mine.NavigationActivity;
import com.obbero.keepcool.model.ParkingLotBean;
import com.obbero.keepcool.model.ParkingLotInfoBean;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CarportInfoActivity extends BaseActivity implements View.OnClickListener, ListItemClickListener {
    private TitleBar titleBar;
    private TextView tv_carport_name,tv_distance, tv_carport_type, tv_daytime_time, tv_daytime_price, tv_eveing_time, tv_eveing_price, tv_carport_address, tv_total_carport_count, tv_empty_carport_count, tv_company_carport;
    private MyListView lv_company_carport;
    /**
     * Company stalls shown in lv_company_carport. onItemClick indexes this list by row position,
     * so it must stay in step with the adapter built over it.
     */
    private List<ParkingLotInfoBean.CompanyStallBean> list;
    private Button btn_order_navigation;
    private WebView wv_price;
    private OrderInfoCarportAdapter orderCarportAdapter;
    /**
     * Lot passed in by the caller. When the extra is missing, no request is made and the screen
     * stays unfilled.
     */
    private ParkingLotBean.ParkingLotDetailBean parkingLotDetailBean;
    /**
     * type and pic stay null until the 10005 reply reaches setParkingInfo; until then onClick books
     * nothing and navigates without a photo.
     */
    private String type;
    private List<String> pic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carport_info);
        init();
        setListener();
    }

    private void init() {
        if (getIntent().hasExtra("parkinfo")) {
            parkingLotDetailBean = getIntent().getParcelableExtra("parkinfo");
        }


        titleBar = (TitleBar) findViewById(R.id.title_bar);
        tv_carport_name = (TextView) findViewById(R.id.tv_carport_name);
        tv_distance= (TextView) findViewById(R.id.tv_distance);
        tv_carport_type = (TextView) findViewById(R.id.tv_carport_type);
        tv_carport_address = (TextView) findViewById(R.id.tv_carport_address);
        tv_empty_carport_count = (TextView) findViewById(R.id.tv_empty_carport_count);
        tv_total_carport_count = (TextView) findViewById(R.id.tv_total_carport_count);
        tv_daytime_price = (TextView) findViewById(R.id.tv_daytime_price);
        tv_daytime_time = (TextView) findViewById(R.id.tv_daytime_time);
        tv_eveing_price = (TextView) findViewById(R.id.tv_eveing_price);
        tv_eveing_time = (TextView) findViewById(R.id.tv_eveing_time);
        lv_company_carport = (MyListView) findViewById(R.id.lv_company_carport);
        btn_order_navigation = (Button) findViewById(R.id.btn_order_navigation);
        wv_price = (WebView) findViewById(R.id.wv_price);
        wv_price.setWebViewClient(new MyWebViewClient());
        tv_company_carport = (TextView) findViewById(R.id.tv_company_carport);


        list = new ArrayList<>();

        // statue 1 labels the button for booking and shows the empty count in the qing colour. Any
        // other statue labels it for navigation in red. The label matches the branch onClick
        // takes, since onClick tests the same value.
        if (parkingLotDetailBean != null) {
            if (parkingLotDetailBean.getStatue().equals("1")) {
                btn_order_navigation.setText("预约");
                tv_empty_carport_count.setTextColor(getResources().getColor(R.color.qing));
            } else {
                btn_order_navigation.setText("导航");
                tv_empty_carport_count.setTextColor(getResources().getColor(R.color.red));
            }
            getParkingInfo();
        }
    }

    private void getParkingInfo() {
        if (Utils.isNetworkConnected(this)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("park_id", parkingLotDetailBean.getPark_id());
            map.put("statue", parkingLotDetailBean.getStatue());
            map.put("uid", UserInfoBean.getInstance().getUid());
            map.put("token", UserInfoBean.getInstance().getToken());
            showWaitDialog();
            // The reply arrives in onSuccessHttp tagged Constant.HTTP_PARKINGDETAIL.
            AnsynHttpRequest.requestGetOrPost(2, "https://api.carport.example/index.php?r=default/homepage/parkingdetail", map, this, Constant.HTTP_PARKINGDETAIL);

            //加载价格
            String url = String.format("http://api.carport.example/index.php?r=default/homepage/parkingprice&park_id=%1$s", parkingLotDetailBean.getPark_id());
            // The price table is a web page shown in wv_price, loaded alongside the detail
            // request. Both are skipped when there is no network, leaving only a toast.
            wv_price.loadUrl(url);
        } else {
            ToastUtil.makeShortText(this, "请检查网络!");
        }
    }


    private void setListener() {
        titleBar.setTopBarClickListener(this);
        btn_order_navigation.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_order_navigation) {
            //根据statue判断此按钮的功能 1 预订停车，有车位显示 2显示导航
            if (parkingLotDetailBean.getStatue().equals("1")) {
                //type为1或者2时跳转到车位预约界面，为3时跳转到预约信息界面
                if ("1".equals(type) || "2".equals(type)) {
                    // A lot with type 1 or 2 hands the lot and its photo list to
                    // OrderCarportActivity.
                    Intent intent = new Intent(CarportInfoActivity.this, OrderCarportActivity.class);
                    intent.putExtra("parkinfo", parkingLotDetailBean);
                    intent.putExtra("list", (Serializable) pic);
                    startActivity(intent);
                } else if ("3".equals(type)) {
                    // type 3 opens the booking info screen for the whole lot with type 0 and no
                    // stall_id.
                    Intent intent = new Intent(CarportInfoActivity.this, OrderInfoActivity.class);
                    intent.putExtra("park_id", parkingLotDetailBean.getPark_id());
                    intent.putExtra("type", "0");
                    startActivity(intent);

                }
            } else {
                //没有预约功能，跳转到导航界面
                String picCarport = null;
                // Only the first photo is passed. An empty or missing list sends a null image.
                if (pic != null && pic.size() > 0) {
                    //照片默认取第一张
                    picCarport = pic.get(0);
                }
                // Navigation receives the lot's latitude and longitude from the passed-in lot, not
                // from the detail reply.
                Intent intent = new Intent(CarportInfoActivity.this, NavigationActivity.class);
                //传递停车场位置
                intent.putExtra("lat", parkingLotDetailBean.getLatitude());
                intent.putExtra("lon", parkingLotDetailBean.getLongitude());
                intent.putExtra("carport_img", picCarport);
                intent.putExtra("flag", false);
                startActivity(intent);
            }

        }

    }


    @Override
    public void onSuccessHttp(String responseInfo, int resultCode) {
        super.onSuccessHttp(responseInfo, resultCode);
        // Only the lot-detail reply is handled here. A state other than 1 shows the server's
        // message and leaves type and pic unset.
        if (resultCode == Constant.HTTP_PARKINGDETAIL) {
            ParkingLotInfoBean parkingLotInfoBean = GsonUtil.GsonToBean(responseInfo, ParkingLotInfoBean.class);
            if (parkingLotInfoBean.getState() == 1) {
                setParkingInfo(parkingLotInfoBean);
            } else {
                ToastUtil.makeShortText(CarportInfoActivity.this, parkingLotInfoBean.getMessage());
            }
        }
    }

    /**
     * Stores type and pic for onClick, then fills the labels. Name, distance and lot kind come
     * from the passed-in lot; address and counts come from the reply. A distance of 120 shows 距您:
     * 120米, and lot type 1 shows 地下 while any other value shows 地上.
     */
    private void setParkingInfo(ParkingLotInfoBean parkingLotInfoBean) {

        type = parkingLotInfoBean.getType();
        pic = parkingLotInfoBean.getPic();

        tv_carport_name.setText(parkingLotDetailBean.getName());
        tv_distance.setText("距您:  " + parkingLotDetailBean.getDistance() + "米");
        //设置停车场类型
        tv_carport_type.setText(parkingLotDetailBean.getType().equals("1") ? "地下" : "地上");
        tv_carport_address.setText(parkingLotInfoBean.getAddress());
        // Available and total counts get the 个 suffix, so 3 and 20 show 3个 and 20个.
        tv_empty_carport_count.setText(parkingLotInfoBean.getAvailble() + "个");
        tv_total_carport_count.setText(parkingLotInfoBean.getAmount() + "个");


        //只有停车场状态为2且有公司车位的时候，才显示公司车位表的内容
        if (parkingLotDetailBean.getStatue().equals("2") && parkingLotInfoBean.getCompany_stall() != null) {
            // The null check runs before size(), so a missing company_stall never reaches size().
            // The adapter is built over the list field that onItemClick reads.
            if (parkingLotInfoBean.getCompany_stall().size() > 0) {
                tv_company_carport.setVisibility(View.VISIBLE);
                list.addAll(parkingLotInfoBean.getCompany_stall());
                orderCarportAdapter = new OrderInfoCarportAdapter(this, this, list);
                lv_company_carport.setAdapter(orderCarportAdapter);
            }
        }
    }

    /**
     * 条目点击回调
     */
    @Override
    public void onItemClick(int position) {
        //公司车位预约条目点击
        Intent intent = new Intent(CarportInfoActivity.this, OrderInfoActivity.class);
        intent.putExtra("park_id", parkingLotDetailBean.getPark_id());
        // type 1 marks a company stall, and stall_id comes from the same list the adapter shows.
        intent.putExtra("type", "1");
        intent.putExtra("stall_id", list.get(position).getCompany_stall_id());
        startActivity(intent);

    }


    /**
     * Keeps followed links inside wv_price. Each requested URL is loaded into the same WebView,
     * and returning true tells the WebView the load was handled, so no outside app is opened.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            view.loadUrl(url);
            return true;
        }
    }
}
