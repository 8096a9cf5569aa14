/*
 * Shows the user's single bound plate from the UserInfoBean singleton, or an add button when none
 * is bound. A long press opens a dialog whose right button unbinds the plate, and the slide switch
 * turns autopay on or off. Each action sends an asynchronous request with the activity as
 * callback. onSuccessHttp tells the replies apart by their Constant code and updates the singleton
 * only when the server reports success. Autopay is stored as "0" for on and "1" for off, and a
 * rejected change puts the switch back to the stored value.
 */
package com.obbero.keepcool.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbero.KeepCoolProject.BaseActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.customview.MyDialog;
import com.obbero.customview.SlideSwitch;
import com.obbero.customview.TitleBar;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.http.Constant;
import com.obbero.http.ParserFactory;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的车牌页面Activity
 */
public class MyPlateNumberActivity extends BaseActivity implements View.OnLongClickListener, MyDialog.ItemClickListener,
		SlideSwitch.SlideListener, View.OnClickListener {
	private TitleBar titleBar;
	private TextView tv_driver_name, tv_phone, tv_plate_number;
	private SlideSwitch sw_pay;
	private MyDialog deleteDialog;
	private LinearLayout ll_my_plate;
	private Button btn_add_plate;

	/**
	 * Request code used to recognise the AddPlateActivity result in onActivityResult.
	 */
	private static final int REQUEST_CODE_ADD = 0;
	/**
	 * Value sent in the last autopay request (0 for open, 1 for close). It is kept so
	 * onSuccessHttp can store it in UserInfoBean only after the server accepts it.
	 */
	private int autoPay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_platenumber);

		init();

		setListener();

	}

	private void init() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		btn_add_plate = (Button) findViewById(R.id.btn_add_plate);
		tv_driver_name = (TextView) findViewById(R.id.tv_driver_name);
		tv_plate_number = (TextView) findViewById(R.id.tv_plate_number);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		sw_pay = (SlideSwitch) findViewById(R.id.sw_pay);

		ll_my_plate = (LinearLayout) findViewById(R.id.ll_my_plate);

		// An empty order name is taken to mean no plate is bound, so the add button shows and the
		// plate card hides. Otherwise the card is filled from the singleton.
		if (StringUtil.isEmpty(UserInfoBean.getInstance().getOrder_name())) {
			btn_add_plate.setVisibility(View.VISIBLE);
			ll_my_plate.setVisibility(View.GONE);
		} else {
			tv_driver_name.setText(UserInfoBean.getInstance().getOrder_name());
			tv_phone.setText(UserInfoBean.getInstance().getOrder_phone());
			tv_plate_number.setText(UserInfoBean.getInstance().getOrder_plate_number());

			// The switch is open only when the stored autopay is exactly "0". This runs before
			// setListener, so no slide listener is attached yet when the state is set.
			sw_pay.setState(UserInfoBean.getInstance().getAutopay().equals("0"));
		}
	}

	private void setListener() {
		titleBar.setTopBarClickListener(this);

		ll_my_plate.setOnLongClickListener(this);

		sw_pay.setSlideListener(this);

		btn_add_plate.setOnClickListener(this);
	}

	@Override
	public boolean onLongClick(View v) {

		// The dialog is built on the first long press and reused afterwards. Its right button
		// leads to unBindPlate through right().
		if (deleteDialog == null) {

			deleteDialog = new MyDialog(this, "是否解除绑定", R.style.MyDialogStyle, "");
			deleteDialog.setItemClickListener(this);
		}

		deleteDialog.show();

		return false;
	}

	@Override
	public void left() {

	}

	@Override
	public void right() {
		unBindPlate();
	}

	@Override
	public void open() {

		// Open means autopay on, sent as "0". The field is recorded before the request so the
		// success branch can commit the same value.
		autoPay = 0;

		updateAutoPay("0");

	}

	@Override
	public void close() {

		autoPay = 1;

		updateAutoPay("1");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_add_plate) {

			Intent intent = new Intent(this, AddPlateActivity.class);
			startActivityForResult(intent, REQUEST_CODE_ADD);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The card is refreshed only when AddPlateActivity returns RESULT_OK with data. The new
		// plate values are read back from UserInfoBean, not from the returned Intent.
		if (requestCode == REQUEST_CODE_ADD && resultCode == RESULT_OK && data != null) {

			btn_add_plate.setVisibility(View.GONE);
			ll_my_plate.setVisibility(View.VISIBLE);
			tv_driver_name.setText(UserInfoBean.getInstance().getOrder_name());
			tv_phone.setText(UserInfoBean.getInstance().getOrder_phone());
			tv_plate_number.setText(UserInfoBean.getInstance().getOrder_plate_number());

			// The listener is detached while the state is set and reattached afterwards. This way
			// any callback from setState cannot reach open() or close() and send a new autopay
			// request.
			sw_pay.setSlideListener(null);
			sw_pay.setState(UserInfoBean.getInstance().getAutopay().equals("0") ? true : false);
			sw_pay.setSlideListener(this);
		}
	}

	private void updateAutoPay(String autopay) {
		// Without a network connection nothing is sent and only a toast appears.
		if (Utils.isNetworkConnected(this)) {

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("uid", UserInfoBean.getInstance().getUid());
			params.put("token", UserInfoBean.getInstance().getToken());
			params.put("autopay", autopay);

			// The wait dialog is shown before the asynchronous call. The Constant code passed with
			// the request decides which branch of onSuccessHttp handles the reply.
			showWaitDialog();

			AnsynHttpRequest.requestGetOrPost(2, "https://api.parking.example/index.php?r=default/center/autopay", params,
					this, Constant.HTTP_AUTOPAY);

		} else {
			ToastUtil.makeShortText(this, "请检查网络!");
		}
	}

	private void unBindPlate() {
		if (Utils.isNetworkConnected(this)) {

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("uid", UserInfoBean.getInstance().getUid());
			params.put("token", UserInfoBean.getInstance().getToken());
			// license_id comes from the stored order_id, which onSuccessHttp clears after a
			// successful unbind.
			params.put("license_id",UserInfoBean.getInstance().getOrder_id());

			showWaitDialog();

			AnsynHttpRequest.requestGetOrPost(2, "https://api.parking.example/index.php?r=default/center/delcarnum", params,
					this, Constant.HTTP_DELCARNUM);

		} else {
			ToastUtil.makeShortText(this, "请检查网络!");
		}
	}

	@Override
	public void onSuccessHttp(String responseInfo, int resultCode) {
		super.onSuccessHttp(responseInfo, resultCode);
		// Both replies are parsed by ParserFactory.parseBase. A state of 1 counts as success, and
		// any other value shows the server's message.
		if (resultCode == Constant.HTTP_AUTOPAY) {
			Bundle data = ParserFactory.parseBase(responseInfo);
			if (data.getInt("state") == 1) {

				// update
				UserInfoBean.getInstance().setAutopay(String.valueOf(autoPay));

			} else {
				ToastUtil.makeShortText(this, data.getString("message"));
				// The stored autopay was not changed on rejection, so reading it back undoes the
				// user's slide.
				sw_pay.setState(UserInfoBean.getInstance().getAutopay().equals("0"));
			}
		} else if (resultCode == Constant.HTTP_DELCARNUM) {
			Bundle data = ParserFactory.parseBase(responseInfo);
			if (data.getInt("state") == 1) {

				ToastUtil.makeShortText(this, "解绑成功");
				// This returns to the no-plate layout, the same one init shows when order_name is
				// empty.
				btn_add_plate.setVisibility(View.VISIBLE);
				ll_my_plate.setVisibility(View.GONE);
				// 将用户信息中的车牌号信息清空
				UserInfoBean.getInstance().setOrder_id("");
				UserInfoBean.getInstance().setOrder_name("");
				UserInfoBean.getInstance().setOrder_phone("");
				UserInfoBean.getInstance().setOrder_plate_number("");

			} else {
				ToastUtil.makeShortText(this, data.getString("message"));
			}
		}
	}

}
