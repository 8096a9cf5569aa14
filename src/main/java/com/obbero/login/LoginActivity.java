/*
 * Logs a user in by phone number and password, stores the returned session in the UserInfoBean
 * singleton, then asks the server for the user's order details using the new uid and token. Login
 * and this follow-up request share onSuccessHttp, which tells them apart by the request constant.
 * On a successful login the activity returns RESULT_OK and finishes at once. It also opens
 * MainActivity when the launching intent asked for that through the "exit" extra. Registration and
 * password recovery are reached from links on this screen.
 */
package com.obbero.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obbero.KeepCoolProject.BaseActivity;
import com.obbero.KeepCoolProject.MainActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.customview.TitleBar;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.http.Constant;
import com.obbero.http.ParserFactory;
import com.obbero.keepcool.model.PlateNumberBean;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Utils;

import java.util.HashMap;

/**
 * 登录界面
 * 
 */
public class LoginActivity extends BaseActivity implements OnClickListener {

	private TitleBar titleBar;
	private Button btn_login;
	private TextView tv_regist;
	private TextView tv_forget_password;
	private EditText et_phone;
	private EditText et_password;
	private String phone;
	private String password;
	/**
	 * False unless the launching intent carries an "exit" extra, in which case that extra's
	 * boolean value is used.
	 */
	private boolean openMainAfterLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		setListener();
	}

	private void setListener() {
		titleBar.setTopBarClickListener(this);
		btn_login.setOnClickListener(this);
		tv_regist.setOnClickListener(this);
		tv_forget_password.setOnClickListener(this);
	}

	private void initView() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		btn_login = (Button) findViewById(R.id.btn_login);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_password = (EditText) findViewById(R.id.et_password);
		tv_regist = (TextView) findViewById(R.id.tv_regist);
		tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);
		if (getIntent().hasExtra("exit")) {
			// Because hasExtra was checked first, the true default applies only when the extra is
			// present but not stored as a boolean.
			openMainAfterLogin = getIntent().getBooleanExtra("exit", true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.tv_regist:
			Intent intent = new Intent(this, RegistActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_forget_password:
			intent = new Intent(this, ForgetPasswordActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Checks run in order, and the first failure toasts and stops. The password is checked only
	 * for emptiness here, not for length.
	 */
	private void login() {
		phone = et_phone.getText().toString().trim();
		password = et_password.getText().toString().trim();
		if (StringUtil.isEmpty(phone)) {
			ToastUtil.makeShortText(this, "请输入手机号");
		} else if (!StringUtil.isPhoneNumber(phone)) {
			ToastUtil.makeShortText(this, "请输入正确的手机号");
		} else if (StringUtil.isEmpty(password)) {
			ToastUtil.makeShortText(this, "请输入密码");
		} else if (Utils.isNetworkConnected(this)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("telephone", phone);
			map.put("password", password);
			showWaitDialog();
			AnsynHttpRequest.requestGetOrPost(2,
					"https://backend.example/index.php?r=default/login/login", map, this,
					Constant.HTTP_LOGIN);
		} else {
			ToastUtil.makeShortText(this, "请检查网络！");
		}
	}

	@Override
	public void onSuccessHttp(String responseInfo, int resultCode) {
		super.onSuccessHttp(responseInfo, resultCode);
		if (resultCode == Constant.HTTP_LOGIN) {
			Bundle bundle = ParserFactory.parserLogin(responseInfo);
			// The typed phone is put into the parsed bundle so that it is passed to setAccess
			// along with the server's fields.
			bundle.putString("phone", phone);
			if (bundle.getInt("state") == 1) {
				// The session must be stored before getOrderInfo, which reads the uid and token
				// from the singleton.
				UserInfoBean.getInstance().setAccess(bundle);
				getOrderInfo();
				setResult(RESULT_OK);
				// finish runs right after the order request is sent, without waiting for its
				// response.
				finish();
				if (openMainAfterLogin) {
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
				}
			} else {
				ToastUtil.makeShortText(this, bundle.getString("message"));
			}
		} else if (resultCode == Constant.HTTP_CARID) {
			PlateNumberBean plateNumberBean = GsonUtil.GsonToBean(
					responseInfo, PlateNumberBean.class);
			// Order details are copied into the singleton only when the state is 1. Any other
			// state leaves the stored values as they were.
			if (plateNumberBean.getState() == 1) {
				UserInfoBean.getInstance().setOrder_name(plateNumberBean.getLicense_name());
				UserInfoBean.getInstance().setOrder_phone(plateNumberBean.getPhone());
				UserInfoBean.getInstance().setOrder_plate_number(plateNumberBean.getLicense());
				UserInfoBean.getInstance().setOrder_id(plateNumberBean.getLicense_id());
			}
		}
	}

	/**
	 * Sends the uid and token that were just saved, tagged HTTP_CARID so that the response lands
	 * in the second branch of onSuccessHttp. No wait dialog is shown for this request.
	 */
	private void getOrderInfo() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", UserInfoBean.getInstance().getUid());
		map.put("token", UserInfoBean.getInstance().getToken());
		AnsynHttpRequest.requestGetOrPost(2,
				"https://backend.example/index.php?r=default/homepage/carid", map, this, Constant.HTTP_CARID);
	}

}
