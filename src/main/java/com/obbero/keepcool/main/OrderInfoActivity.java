/*
 * Shows the driver name, phone and plate held in the shared UserInfoBean singleton and books a
 * stall for the park and stall ids passed in the launching intent. When no driver name is stored,
 * a tip panel replaces the driver details, and the binding button opens AddPlateActivity for a
 * result. On RESULT_OK the details are re-read from the singleton, which that screen fills before
 * it returns. Submitting posts uid, token, park id and the stored plate with request code 10017,
 * and onSuccessHttp handles only that code. The type extra picks both the endpoint and what
 * follows a successful booking.
 */
package com.obbero.keepcool.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbero.KeepCoolProject.BaseActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.customview.TitleBar;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.http.ParserFactory;
import com.obbero.keepcool.mine.AddPlateActivity;
import com.obbero.keepcool.mine.MyOrderActivity;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Utils;

import java.util.HashMap;

import org.simple.eventbus.EventBus;

/**
 * 预定
 */
public class OrderInfoActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private RelativeLayout rl_tip_info;//提示信息布局
    private LinearLayout ll_driver_info;//车主信息以及车牌号
    private TextView tv_driver_name;//车主名称
    private TextView tv_phone;//手机号
    private TextView tv_plate_number;//车牌号
    private Button btn_submit;//立即预订
    private Button btn_binding;//完善车牌号、车主信息
    /**
     * Starts as an empty string, so the request map gets "" rather than null when the intent has
     * no stall_id extra; park_id and type stay null in that case.
     */
    private String stall_id = "";
    private String park_id;//停车场ID
    /**
     * Compared with "0" in both submitOrder and onSuccessHttp, so any value other than "0" is
     * handled as a company stall.
     */
    private String type;//0：普通车位 1：公司车位

    /**
     * Matched in onActivityResult to recognise the return from AddPlateActivity.
     */
    private static final int REQUEST_CODE_ADD = 0;//跳转到车主添加页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderinfo);
        init();
        setListener();
    }

    private void init() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        rl_tip_info = (RelativeLayout) findViewById(R.id.rl_tip_info);
        ll_driver_info = (LinearLayout) findViewById(R.id.ll_driver_info);
        tv_driver_name = (TextView) findViewById(R.id.tv_driver_name);
        tv_plate_number = (TextView) findViewById(R.id.tv_plate_number);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_binding = (Button) findViewById(R.id.btn_binding);
        // An empty stored order name counts as no bound driver. The else branch does not touch
        // visibility, so the layout's own defaults decide which panel shows there.
        if (StringUtil.isEmpty(UserInfoBean.getInstance().getOrder_name())) {//显示提示信息
            rl_tip_info.setVisibility(View.VISIBLE);
            ll_driver_info.setVisibility(View.GONE);
        } else {
            tv_driver_name.setText(UserInfoBean.getInstance().getOrder_name());
            tv_phone.setText(UserInfoBean.getInstance().getOrder_phone());
            tv_plate_number.setText(UserInfoBean.getInstance().getOrder_plate_number());

        }
        // Each extra is read only when present, so a missing one keeps its field's initial value.
        if (getIntent().hasExtra("park_id")) {
            park_id = getIntent().getStringExtra("park_id");
        }
        if (getIntent().hasExtra("stall_id")) {//车位ID
            stall_id = getIntent().getStringExtra("stall_id");
        }
        if (getIntent().hasExtra("type")) {
            type = getIntent().getStringExtra("type");
        }
    }

    private void setListener() {
        titleBar.setTopBarClickListener(this);
        btn_submit.setOnClickListener(this);
        btn_binding.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_binding://绑定车牌或车主资料
                Intent intent = new Intent(this, AddPlateActivity.class);
                // The answer arrives in onActivityResult tagged with REQUEST_CODE_ADD.
                startActivityForResult(intent, REQUEST_CODE_ADD);
                break;
            case R.id.btn_submit:
                submitOrder();
                break;
        }
    }

    private void submitOrder() {
        if (Utils.isNetworkConnected(this)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("uid", UserInfoBean.getInstance().getUid());
            map.put("token", UserInfoBean.getInstance().getToken());
            map.put("park_id", park_id);
            // The plate is read from the singleton at submit time, so it is whatever
            // AddPlateActivity last stored there.
            map.put("license", UserInfoBean.getInstance().getOrder_plate_number());
            showWaitDialog();
            String url;
            // The same stall_id value goes under a different key per type: for example, type "0"
            // sends stall_id to prparkstall, while type "1" sends company_stall_id to
            // prcompanystall.
            if (type.equals("0")) {
                url = "https://api.example/index.php?r=default/homepage/prparkstall";
                map.put("stall_id", stall_id);
            } else {
                url = "https://api.example/index.php?r=default/homepage/prcompanystall";
                map.put("company_stall_id", stall_id);
            }
            // 10017 comes back as resultCode in onSuccessHttp and must match the check there.
            AnsynHttpRequest.requestGetOrPost(2, url, map, this, 10017);
        } else {
            ToastUtil.makeShortText(this, "请检查网络！");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AddPlateActivity returns an empty but non-null Intent, so the data check passes; the
        // values shown are taken from the singleton it updated.
        if (requestCode == REQUEST_CODE_ADD && resultCode == RESULT_OK && data != null) {
            rl_tip_info.setVisibility(View.GONE);
            ll_driver_info.setVisibility(View.VISIBLE);
            tv_driver_name.setText(UserInfoBean.getInstance().getOrder_name());
            tv_phone.setText(UserInfoBean.getInstance().getOrder_phone());
            tv_plate_number.setText(UserInfoBean.getInstance().getOrder_plate_number());
        }
    }

    @Override
    public void onSuccessHttp(String responseInfo, int resultCode) {
        super.onSuccessHttp(responseInfo, resultCode);
        if (resultCode == 10017) {//预定车位
            // A state of 1 means the booking succeeded; any other state toasts the server's
            // message and keeps this screen open.
            Bundle bundle = ParserFactory.parseBase(responseInfo);
            if (bundle.getInt("state") == 1) {
                ToastUtil.makeShortText(this, "预定成功");
                // finish() only marks the activity for closing, so the navigation or event post
                // below still runs.
                finish();
                if (type.equals("0")) {
                    Intent intent = new Intent(this, MyOrderActivity.class);
                    startActivity(intent);
                } else {
                    // A sticky post is kept for subscribers that register under
                    // "tag_companyparking" later, not only current ones; the payload is a bare
                    // Object, so the tag alone carries the meaning.
                    EventBus.getDefault().postSticky(new Object(), "tag_companyparking");
                }
            } else {
                ToastUtil.makeShortText(this, bundle.getString("message"));
            }
        }
    }

}
