/*
 * Withdraws money from the user's balance. onResume shows the bound bank card and the current
 * balance from the shared UserInfoBean, and onClick checks the typed amount. withdrew sends the
 * amount with the user's uid and token, and onSuccessHttp reports the server's answer and writes
 * the returned balance back into UserInfoBean. The title bar's right button opens
 * MyBankListActivity to change the card; because the card is read again in onResume, coming back
 * from that screen refreshes the card and whether Next is enabled.
 */
package com.obbero.keepcool.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obbero.KeepCoolProject.BaseActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.customview.TitleBar;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.http.Constant;
import com.obbero.keepcool.model.AccountPayBean;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Utils;

import java.util.HashMap;

/**
 * 提现
 */

public class CashActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private TextView btnNext, tvBandcard;
    private EditText etCash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash);
        initView();
        initListener();
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        tvBandcard = (TextView) findViewById(R.id.tv_band_card);
        btnNext = (TextView) findViewById(R.id.btn_next);
        etCash = (EditText) findViewById(R.id.et_cash);
    }

    /**
     * This runs on every return to the screen, so a card bound elsewhere enables Next without
     * recreating the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String bankCard = UserInfoBean.getInstance().getMyBankCard();
        tvBandcard.setText(bankCard);
        if (StringUtil.isEmpty(bankCard)) {
            tvBandcard.setHint("请点击\"重新绑定\",绑定银行卡");
            btnNext.setEnabled(false);
        } else {
            btnNext.setEnabled(true);
        }
        // The hint shows whatever balance UserInfoBean holds at resume time, including a balance
        // stored by an earlier successful withdrawal.
        etCash.setHint("当前可提现" + UserInfoBean.getInstance().getAccount() + "元");
    }

    private void initListener() {
        titleBar.setTopBarClickListener(this);
        btnNext.setOnClickListener(this);
    }

    @Override
    public void rightClick() {
        super.rightClick();
        Intent intent = new Intent(this, MyBankListActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:      //进行提现
                String money = etCash.getText().toString().trim();
                if (StringUtil.isEmpty(money)) {
                    ToastUtil.makeLongText(this,"请输入提现金额");
                    return;
                }
                // Parsing is only a format check: the parsed value is discarded and the trimmed
                // text itself is sent, so "12.50" goes out as "12.50", and any text Float accepts,
                // such as "1e2", passes unchanged.
                try {
                    Float.parseFloat(money);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    ToastUtil.makeLongText(this,"对不起，提现金额不正确");
                    return;
                }
                withdrew(money);
                break;
        }
    }

    /**
     * 提现
     */
    private void withdrew(String amount) {
        // Without a network the call stops after a toast, before any wait dialog is shown.
        if (!Utils.isNetworkConnected(this)) {
            ToastUtil.makeLongText(this,"对不起，请检查网络是否正常");
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("uid", UserInfoBean.getInstance().getUid());
            map.put("token", UserInfoBean.getInstance().getToken());
            map.put("amount",amount);
            showWaitDialog();
            // The reply comes back through onSuccessHttp tagged with Constant.CENTER_WITHDREW,
            // which is how this handler tells it apart from other results.
            AnsynHttpRequest.requestGetOrPost(
                    2, "https://api.example/index.php?r=default/center/withdrew", map, this,
                    Constant.CENTER_WITHDREW);
        }
    }

    @Override
    public void onSuccessHttp(String responseInfo, int resultCode) {
        super.onSuccessHttp(responseInfo, resultCode);
        // Only state 1 counts as success. Any other state shows the server's message, and a
        // response that parses to null shows nothing at all.
        if (resultCode == Constant.CENTER_WITHDREW) {
            AccountPayBean payBean = GsonUtil.GsonToBean(responseInfo, AccountPayBean.class);
            if (payBean != null && payBean.getState() == 1) {
                ToastUtil.makeLongText(this,"提现成功,（48小时内到账）");
                // The new balance is stored through String.valueOf(double), so a returned 30
                // becomes "30.0" in UserInfoBean and in the next hint.
                double balance = payBean.getAmount();
                UserInfoBean.getInstance().setAccount(String.valueOf(balance));
            } else if (payBean != null) {
                ToastUtil.makeLongText(this,payBean.getMessage());
            }
        }
    }
}
