/*
 * Registration screen that checks the phone, verification code, password and agreement box
 * locally, then sends asynchronous requests whose replies come back through onSuccessHttp, keyed
 * by the Constant request code. Tapping the get-code button disables it until a reply arrives. A
 * successful send then starts a 60-second countdown that keeps the button disabled. An error reply
 * or an HTTP failure re-enables it at once. A successful registration closes the screen, and
 * onDestroy cancels any running countdown.
 */
package com.obbero.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.obbero.KeepCoolProject.BaseActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.customview.TitleBar;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.http.Constant;
import com.obbero.http.ParserFactory;
import com.obbero.keepcool.mine.WebActivity;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 注册页面
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 手机号
     */
    private String phone;
    /**
     * 密码
     */
    private String password;
    /**
     * 确认密码
     */
    private String confirm_password;
    /**
     * 验证码
     */
    private String code;
    private EditText et_phone;
    private EditText et_password, et_confirm_password;
    private EditText et_code;
    /**
     * 获取验证码
     */
    private Button btn_getcode;
    /**
     * 完成
     */
    private Button btn_finish;
    private TitleBar titleBar;
    private TextView tv_agree;
    private CheckBox ck_agree;
    /**
     * Countdown for the get-code button, started only after the server confirms a code was sent.
     */
    private TimeCount timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        init();
        setListener();
    }

    /**
     * 初始化控件
     */
    private void init() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        btn_finish = (Button) findViewById(R.id.btn_finish);
        btn_getcode = (Button) findViewById(R.id.btn_getcode);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_password = (EditText) findViewById(R.id.et_password);
        et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_agree = (TextView) findViewById(R.id.tv_agree);
        ck_agree = (CheckBox) findViewById(R.id.ck_agree);
        // Sixty seconds in one-second ticks, so the button label counts down in whole seconds
        // before switching back to a resend label.
        timeCount = new TimeCount(60000, 1000);

        // Each password hint has two parts: the prompt at 16f and the password-rule text at 13f,
        // both built from string resources.
        ArrayList<String> text = new ArrayList<String>();
        text.add(getResources().getText(R.string.please_input_password_one)
                .toString());
        text.add(getResources().getText(R.string.password_type)
                .toString());
        ArrayList<Float> text_size = new ArrayList<Float>();
        text_size.add(16f);
        text_size.add(13f);
        et_password.setHint(Utils.getSpannableString(this, text, text_size));
        // The text list is emptied and refilled for the confirm field, while text_size is reused
        // unchanged because both hints use the same two sizes.
        text.clear();
        text.add(getResources().getText(R.string.please_input_confirmpwd)
                .toString());
        text.add(getResources().getText(R.string.password_type)
                .toString());
        et_confirm_password.setHint(Utils.getSpannableString(this, text,
                text_size));

    }

    /**
     * 设置点击监听
     */
    private void setListener() {
        titleBar.setTopBarClickListener(this);
        btn_finish.setOnClickListener(this);
        btn_getcode.setOnClickListener(this);
        tv_agree.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The get-code button, the agreement text and the finish button all route through this one
        // switch by view id.
        switch (v.getId()) {
            case R.id.btn_getcode:
                getCode();
                break;
            case R.id.tv_agree:
                // The agreement opens in WebActivity, which reads the page title and address from
                // the "title" and "url" extras.
                Intent i=new Intent(this, WebActivity.class);
                i.putExtra("title", "注册协议");
                String url=String.format("http://api.server.example/index.php?r=default/login/registerAgreement&type=%1$s", "1");
                i.putExtra("url", url);
                startActivity(i);
                break;
            case R.id.btn_finish:
               regist();
                break;

        }
    }

    /**
     * 注册请求
     */

    private void regist() {
        // All four fields are read and trimmed fresh on every tap, so surrounding spaces are
        // ignored; for example " abc123 " counts as the 6-character password "abc123".
        phone = et_phone.getText().toString().trim();
        code = et_code.getText().toString().trim();
        password = et_password.getText().toString().trim();
        confirm_password = et_confirm_password.getText().toString().trim();
        // The checks run in a fixed order, and the first one that fails shows a toast and returns,
        // so one tap reports only one problem.
        if (StringUtil.isEmpty(phone)) {
            ToastUtil.makeShortText(this, "请输入手机号");
            return;
        }
        if(!StringUtil.isPhoneNumber(phone)){
            ToastUtil.makeShortText(this, "请输入正确的手机号");
            return;
        }
        if (StringUtil.isEmpty(code)) {
            ToastUtil.makeShortText(this, "请输入验证码");
            return;
        }

        if (StringUtil.isEmpty(password)) {
            ToastUtil.makeShortText(this, "请输入密码");
            return;
        }

        // The length is measured after trimming, and 6 to 20 characters inclusive are accepted; 5
        // characters are rejected and 20 are accepted.
        if (password.length() < 6 || password.length() > 20) {
            ToastUtil.makeShortText(this, "密码长度不正确");
            return;
        }

        if (StringUtil.isEmpty(confirm_password)) {
            ToastUtil.makeShortText(this, "请输入确认密码");
            return;
        }

        if (!password.equals(confirm_password)) {
            ToastUtil.makeShortText(this, "密码不一致");
            return;
        }
        // The agreement box is checked last, so field errors are reported before a missing
        // agreement.
        if(!ck_agree.isChecked()){
            ToastUtil.makeShortText(this, "请阅读并同意用户协议");
            return;
        }
        // Without a network connection no request is sent and no wait dialog is shown.
        if (Utils.isNetworkConnected(this)) {
            HashMap<String, String> map;
            map = new HashMap<String, String>();
            map.put("telephone", phone);
            map.put("code", code);
            map.put("password", password);
            // The confirm value is sent too, even though it has already been proven equal to the
            // password.
            map.put("repassword", confirm_password);
            showWaitDialog();
            AnsynHttpRequest.requestGetOrPost(2,
                    "https://api.server.example/index.php?r=default/login/register", map, this,
                    Constant.HTTP_REGISTER);

        } else {
            ToastUtil.makeShortText(this, "请检查网络！");
        }
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        // Only the phone number is checked here, so a code can be requested before the other
        // fields are filled in.
        phone = et_phone.getText().toString().trim();

        if (StringUtil.isEmpty(phone)) {
            ToastUtil.makeShortText(this, "请输入手机号");
            return;
        }
        if(!StringUtil.isPhoneNumber(phone)){
            ToastUtil.makeShortText(this, "请输入正确的手机号");
            return;
        }

        if (Utils.isNetworkConnected(this)) {
            HashMap<String, String> map;
            map = new HashMap<String, String>();
            map.put("telephone", phone);
            map.put("type", "1");
            showWaitDialog();
            // Disabling the button before the request prevents duplicate sends while it is
            // pending; onSuccessHttp or onFailureHttp turns it back on.
            btn_getcode.setEnabled(false);
            AnsynHttpRequest.requestGetOrPost(2,
                    "https://api.server.example/index.php?r=default/login/sendcode", map, this,
                    Constant.HTTP_GETCODE);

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
                // A state of 1 means success; any other state shows the server's message and
                // re-enables the button so the user can retry.
                if (bundle.getInt("state") == 1) {
                    timeCount.start();
                    ToastUtil.makeShortText(this, "验证码发送成功");
                } else {
                    btn_getcode.setEnabled(true);
                    ToastUtil.makeShortText(this, bundle.getString("message"));
                }
                break;

            case Constant.HTTP_REGISTER:
                bundle = ParserFactory.parseBase(responseInfo);
                if (bundle.getInt("state") == 1) {
                    ToastUtil.makeShortText(this, "注册成功");
                    // Finishing returns the user to the previous screen, with the toast still
                    // showing.
                    this.finish();
                } else {
                    ToastUtil.makeShortText(this, bundle.getString("message"));
                }
                break;

        }
    }

    @Override
    public void onFailureHttp(HttpException error, String msg) {
        super.onFailureHttp(error, msg);
        // Every failed request re-enables the button, including a failed registration, which never
        // disabled it.
        btn_getcode.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from changing the button after the screen is gone.
        timeCount.cancel();
    }


    /* 定义一个倒计时的内部类 */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            btn_getcode.setEnabled(true);
            btn_getcode.setText("重新发送");
        }
        @Override
        public void onTick(long millisUntilFinished) {
           // Each tick disables the button again, keeping it locked for the whole countdown.
           btn_getcode.setEnabled(false);//防止重复点击
           btn_getcode.setText(millisUntilFinished / 1000 + "秒后重试");
        }
    }

}
