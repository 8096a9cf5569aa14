/*
 * Resets a forgotten password in two server steps: a verification code is requested for a phone
 * number, then the phone, code and new password pair are posted. Both requests pass this activity
 * as the callback, and onSuccessHttp tells them apart by their request constant. The code button
 * is disabled while a code request is in flight and during a 60-second countdown run by TimeCount.
 * It is enabled again when the server refuses, when a request fails, or when the countdown ends. A
 * successful reset closes the screen.
 */
package com.obbero.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.exception.HttpException;
import com.obbero.KeepCoolProject.BaseActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.customview.TitleBar;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.http.Constant;
import com.obbero.http.ParserFactory;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 忘记密码界面
 * 
 */
public class ForgetPasswordActivity extends BaseActivity implements
		OnClickListener {

	private TitleBar titleBar;
	private Button btn_confirm;
	private Button btn_getcode;
	private EditText et_phone;
	private EditText et_password;
	private EditText et_confirm_password;
	private EditText et_code;
	private String phone;
	private String password;
	private String confirm_password;
	private String code;
	/**
	 * Runs for 60 seconds, ticking once a second. It is started only after the server confirms a
	 * code was sent, and it is cancelled in onDestroy.
	 */
	private TimeCount timeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		init();
		setListener();
	}

	private void init() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_getcode = (Button) findViewById(R.id.btn_getcode);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_password = (EditText) findViewById(R.id.et_password);
		et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
		et_code = (EditText) findViewById(R.id.et_code);
		timeCount = new TimeCount(60000, 1000);
		// Each password hint is built from two strings shown at sizes 16 and 13, the first string
		// at the larger size.
		ArrayList<String> text = new ArrayList<String>();
		text.add(getResources().getText(R.string.please_input_password_one)
				.toString());
		text.add(getResources().getText(R.string.password_type).toString());
		ArrayList<Float> text_size = new ArrayList<Float>();
		text_size.add(16.0f);
		text_size.add(13.0f);
		et_password.setHint(Utils.getSpannableString(this, text, text_size));
		// The same text list is cleared and refilled for the confirm hint, while the size list is
		// reused unchanged.
		text.clear();
		text.add(getResources().getText(R.string.please_input_confirmpwd)
				.toString());
		text.add(getResources().getText(R.string.password_type).toString());
		et_confirm_password.setHint(Utils.getSpannableString(this, text,
				text_size));
	}

	private void setListener() {
		titleBar.setTopBarClickListener(this);
		btn_confirm.setOnClickListener(this);
		btn_getcode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_getcode:
			getCode();
			break;
		case R.id.btn_confirm:
			confirm();
			break;
		}
	}

	/**
	 * Checks run in order, and the first failure shows a single toast and stops.
	 */
	private void getCode() {
		phone = et_phone.getText().toString().trim();
		if (StringUtil.isEmpty(phone)) {
			ToastUtil.makeShortText(this, "请输入手机号");
		} else if (!StringUtil.isPhoneNumber(phone)) {
			ToastUtil.makeShortText(this, "请输入正确的手机号");
		} else if (Utils.isNetworkConnected(this)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("telephone", phone);
			map.put("type", "2");
			showWaitDialog();
			// Disabled before sending so that repeated taps cannot request several codes.
			// onSuccessHttp, onFailureHttp and the countdown enable it again.
			btn_getcode.setEnabled(false);
			AnsynHttpRequest.requestGetOrPost(2,
					"https://backend.example/index.php?r=default/login/sendcode", map, this,
					Constant.HTTP_GETCODE);
		} else {
			ToastUtil.makeShortText(this, "请检查网络！");
		}
	}

	/**
	 * Fields are read and trimmed, then checked in order. Only the first failing check shows a
	 * toast, and the request is sent only when all of them pass and the network is up.
	 */
	private void confirm() {
		phone = et_phone.getText().toString().trim();
		code = et_code.getText().toString().trim();
		password = et_password.getText().toString().trim();
		confirm_password = et_confirm_password.getText().toString().trim();
		if (StringUtil.isEmpty(phone)) {
			ToastUtil.makeShortText(this, "请输入手机号");
		} else if (!StringUtil.isPhoneNumber(phone)) {
			ToastUtil.makeShortText(this, "请输入正确的手机号");
		} else if (StringUtil.isEmpty(code)) {
			ToastUtil.makeShortText(this, "请输入验证码");
		} else if (StringUtil.isEmpty(password)) {
			ToastUtil.makeShortText(this, "请输入密码");
		} else if (password.length() < 6 || password.length() > 20) {
			ToastUtil.makeShortText(this, "密码长度不正确");
		} else if (StringUtil.isEmpty(confirm_password)) {
			ToastUtil.makeShortText(this, "请输入确认密码");
		} else if (!password.equals(confirm_password)) {
			ToastUtil.makeShortText(this, "密码不一致");
		} else if (Utils.isNetworkConnected(this)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("telephone", phone);
			map.put("code", code);
			map.put("password", password);
			// Both password fields are sent to the server, even though they were already compared
			// here.
			map.put("repassword", confirm_password);
			showWaitDialog();
			AnsynHttpRequest.requestGetOrPost(2,
					"https://backend.example/index.php?r=default/login/findpassword", map, this,
					Constant.HTTP_FINDPASSWORD);
		} else {
			ToastUtil.makeShortText(this, "请检查网络！");
		}
	}

	@Override
	public void onSuccessHttp(String responseInfo, int resultCode) {
		super.onSuccessHttp(responseInfo, resultCode);
		Bundle bundle;
		switch (resultCode) {
		case Constant.HTTP_GETCODE:
			bundle = ParserFactory.parserCode(responseInfo);
			// Only state 1 starts the countdown. Any other state enables the button at once so the
			// user can ask again.
			if (bundle.getInt("state") == 1) {
				ToastUtil.makeShortText(this, "验证码发送成功");
				timeCount.start();
			} else {
				btn_getcode.setEnabled(true);
				ToastUtil.makeShortText(this, bundle.getString("message"));
			}
			break;
		case Constant.HTTP_FINDPASSWORD:
			bundle = ParserFactory.parseBase(responseInfo);
			if (bundle.getInt("state") == 1) {
				ToastUtil.makeShortText(this, "密码修改成功");
				finish();
			} else {
				ToastUtil.makeShortText(this, bundle.getString("message"));
			}
			break;
		}
	}

	@Override
	public void onFailureHttp(HttpException error, String msg) {
		super.onFailureHttp(error, msg);
		// Any failed request enables the code button, a failed reset included. If the countdown is
		// running, its next tick disables the button again.
		btn_getcode.setEnabled(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ticks so the timer does not keep writing to the button after the activity is
		// gone.
		timeCount.cancel();
	}

	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_getcode.setEnabled(true);
			btn_getcode.setText("重新发送");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Disabled again on every tick, which keeps the button off for the whole countdown
			// even if something enables it in between.
			btn_getcode.setEnabled(false);
			// Integer division drops the fraction. For example, 45300 ms left shows "45秒后重试".
			btn_getcode.setText(millisUntilFinished / 1000 + "秒后重试");
		}
	}

}
