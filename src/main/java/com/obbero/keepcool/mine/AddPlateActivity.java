/*
 * Collects a driver's name, plate number and phone, with the plate's leading province abbreviation
 * picked from a grid in a bottom dialog, and binds them on the server. The dialog is built on the
 * first tap and reused. Grid taps record selectedPosition and highlight that cell, and only the
 * dialog's confirm button copies the entry into tv_provincial_capital. bindPlateInfo validates the
 * fields, joins abbreviation and number into one plate string and posts it under
 * Constant.HTTP_BINDING. On success the values are written to the UserInfoBean singleton and
 * RESULT_OK is returned, which is how the calling screen picks them up.
 */
package com.obbero.keepcool.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.obbero.KeepCoolProject.BaseActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.customview.TitleBar;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.http.Constant;
import com.obbero.keepcool.adapter.PlateCityAdapter;
import com.obbero.keepcool.model.PlateNumberBean;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.utils.DialogUtil;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 添加车牌
 */
public class AddPlateActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TitleBar titleBar;
    private TextView tv_provincial_capital;
    private EditText et_driver_name, et_plate_num, et_phone;
    private Button btn_confirm;
    private Dialog plate_num_dialog;
    private GridView gv_plate;
    private PlateCityAdapter cityAdapter;
    /**
     * A list copy of plates, used as the adapter's data and to look up the confirmed entry by
     * position.
     */
    private ArrayList<String> cityData;
    /**
     * Defaults to 0, so confirming before tapping any cell picks the first abbreviation in plates.
     */
    private int selectedPosition;//选中的车牌号简称位置
    //车牌开头简称
    private String[] plates = {"京", "冀", "沪", "豫", "鄂", "辽", "黑", "湘", "皖", "鲁", "新", "苏", "浙", "川", "赣", "桂", "甘", "晋", "云", "蒙", "陕", "吉", "闽", "贵", "青", "藏", "宁", "琼", "渝"};
    //车主姓名，车牌号，手机号，车牌开头省份简称
    private String name, number, phone, provincial_capital;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_plate);
        init();
        setListener();
    }


    private void init() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);

        tv_provincial_capital = (TextView) findViewById(R.id.tv_provincial_capital);
        et_driver_name = (EditText) findViewById(R.id.et_driver_name);
        et_plate_num = (EditText) findViewById(R.id.et_plate_num);
        et_phone = (EditText) findViewById(R.id.et_phone);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        cityData = new ArrayList<>();
        for (int i = 0; i < plates.length; i++) {
            cityData.add(plates[i]);
        }
    }

    private void setListener() {
        titleBar.setTopBarClickListener(this);
        btn_confirm.setOnClickListener(this);
        tv_provincial_capital.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_provincial_capital:
                // Built only on the first tap; later taps just show it again, keeping the last
                // highlighted cell.
                if (plate_num_dialog == null) {
                    View plate_view = getLayoutInflater().inflate(R.layout.dialog_carplate_city, null);
                    // The dialog's cancel and confirm views are routed to this same onClick and
                    // told apart by their ids.
                    plate_view.findViewById(R.id.tv_cancle_city).setOnClickListener(this);
                    plate_view.findViewById(R.id.tv_sure_city).setOnClickListener(this);
                    GridView gv = (GridView) plate_view.findViewById(R.id.gridView);
                    gv.setOnItemClickListener(this);
                    cityAdapter = new PlateCityAdapter(this);
                    cityAdapter.notifyDataChange(cityData);
                    gv.setAdapter(cityAdapter);
                    plate_num_dialog = DialogUtil.showDialogBottom(this, plate_view);
                }
                plate_num_dialog.show();
                break;
            case R.id.btn_confirm:
                bindPlateInfo();
                break;
            case R.id.tv_cancle_city:
                if (plate_num_dialog != null && plate_num_dialog.isShowing()) {
                    plate_num_dialog.dismiss();
                }
                break;
            case R.id.tv_sure_city:
                // The confirm button acts only while the dialog is showing. It writes the chosen
                // abbreviation as text, which bindPlateInfo later reads back.
                if (plate_num_dialog != null && plate_num_dialog.isShowing()) {
                    plate_num_dialog.dismiss();
                    tv_provincial_capital.setText(cityData.get(selectedPosition));
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The highlight and the remembered position change together; the displayed abbreviation
        // stays the same until the dialog's confirm button is pressed.
        cityAdapter.setCheckPosition(position);
        selectedPosition = position;
    }

    private void bindPlateInfo() {
        name = et_driver_name.getText().toString().trim();
        number = et_plate_num.getText().toString().trim();
        phone = et_phone.getText().toString().trim();
        provincial_capital = tv_provincial_capital.getText().toString();
        // Checks run in the order name, region, number, phone and stop at the first empty value,
        // so only one toast appears.
        if (StringUtil.isEmpty(name)) {
            ToastUtil.makeShortText(this, "请输入车主姓名");
        } else if (StringUtil.isEmpty(provincial_capital)) {
            ToastUtil.makeShortText(this, "请选择车牌地区");
        } else if (StringUtil.isEmpty(number)) {
            ToastUtil.makeShortText(this, "请输入车牌号");
        } else if (StringUtil.isEmpty(phone)) {
            ToastUtil.makeShortText(this, "请输入手机号");
        } else {
            if (Utils.isNetworkConnected(this)) {
                HashMap<String, String> map = new HashMap<>();
                map.put("uid", UserInfoBean.getInstance().getUid());
                map.put("token", UserInfoBean.getInstance().getToken());
                map.put("license_name", name);
                map.put("license_telephone", phone);
                // For example, the prefix "苏" and number "A12345" are sent as "苏A12345"; nothing
                // beyond non-emptiness is checked.
                map.put("license", provincial_capital + number);
                showWaitDialog();
                AnsynHttpRequest.requestGetOrPost(2, "https://api.example/index.php?r=default/homepage/binding", map, this, Constant.HTTP_BINDING);
            } else {
                ToastUtil.makeShortText(this, "请检查网络!");
            }
        }
    }

    @Override
    public void onSuccessHttp(String responseInfo, int resultCode) {
        super.onSuccessHttp(responseInfo, resultCode);
        if (resultCode == Constant.HTTP_BINDING) {
            PlateNumberBean plateNumberBean = GsonUtil.GsonToBean(responseInfo, PlateNumberBean.class);
            // A null parse result keeps the screen open with no message, while any other state
            // toasts the server's message.
            if (plateNumberBean != null && plateNumberBean.getState() == 1) {
                // These singleton fields are what OrderInfoActivity shows and submits after this
                // screen returns.
                UserInfoBean.getInstance().setOrder_id(plateNumberBean.getLicense_id());
                UserInfoBean.getInstance().setOrder_name(name);
                UserInfoBean.getInstance().setOrder_phone(phone);
                UserInfoBean.getInstance().setOrder_plate_number(provincial_capital + number);
                Intent intent = new Intent();
                // The empty Intent is still non-null, which satisfies the caller's data != null
                // check.
                setResult(RESULT_OK, intent);
                finish();
            } else if (plateNumberBean != null) {
                ToastUtil.makeShortText(this, plateNumberBean.getMessage());
            }

        }
    }
}
