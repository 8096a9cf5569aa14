/*
 * Lets the user pick a payment channel and enter an amount, charges that amount through
 * PingPayUtil, and then records the top-up with the server. onClick keeps payType and the four
 * radio icons in step. For an external channel the flow is: pay, then onActivityResult hands the
 * result to payUtil, which calls payResultListener, which calls addMoney. addMoney posts uid,
 * token and amount. onSuccessHttp then stores the returned amount in the shared UserInfoBean. The
 * amount is kept in a field when the pay button is tapped, because the payment callback gets no
 * amount of its own.
 */
package com.obbero.keepcool.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbero.KeepCoolProject.BaseActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.customview.TitleBar;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.http.Constant;
import com.obbero.keepcool.model.AccountPayBean;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.PingPayUtil;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Utils;

import java.util.HashMap;

/**
 * 充值界面
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener ,PingPayUtil.PayResultListener {
    private TitleBar titleBar;
    private RelativeLayout rlBalance;//余额
    private RelativeLayout rlWechat;//微信
    private RelativeLayout rlAlipay;//支付宝
    private RelativeLayout rlUnion;//银联
    private ImageView ivCheckBalance;//余额选中状态
    private ImageView ivCheckWechat;//微信选中状态
    private ImageView ivCheckAplipay;//支付宝选中状态
    private ImageView ivCheckUnion;//银联选中状态
    private TextView tvRecharge;//充值
    private EditText etRechargeMoney;//充值金额

    //支付方式
    private String payType = "wx";
    /**
     * Created once in initView. It only sees payment results because onActivityResult below passes
     * them on.
     */
    private PingPayUtil payUtil;
    //充值金额
    private String rechargeMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        initView();
        initListener();
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        rlBalance = (RelativeLayout) findViewById(R.id.rl_balance);
        //不开放余额充值
        rlBalance.setVisibility(View.GONE);
        rlWechat = (RelativeLayout) findViewById(R.id.rl_wechat);
        rlAlipay = (RelativeLayout) findViewById(R.id.rl_alipay);
        rlUnion = (RelativeLayout) findViewById(R.id.rl_union);
        ivCheckBalance = (ImageView) findViewById(R.id.iv_check_balance);
        ivCheckWechat = (ImageView) findViewById(R.id.iv_check_wechat);
        ivCheckAplipay = (ImageView) findViewById(R.id.iv_check_alipay);
        ivCheckUnion = (ImageView) findViewById(R.id.iv_check_union);
        tvRecharge = (TextView) findViewById(R.id.btn_pay);
        etRechargeMoney = (EditText) findViewById(R.id.et_recharge_money);

        payUtil = new PingPayUtil();
    }

    private void initListener() {
        titleBar.setTopBarClickListener(this);
        rlBalance.setOnClickListener(this);
        rlWechat.setOnClickListener(this);
        rlAlipay.setOnClickListener(this);
        rlUnion.setOnClickListener(this);
        tvRecharge.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_balance://选择余额
                // setUncheck resets all four icons and then checks the given one, so exactly one
                // channel appears selected.
                setUncheck(ivCheckBalance);
                payType = "balance";
                break;
            case R.id.rl_wechat://选择微信
                setUncheck(ivCheckWechat);
                payType = "wx";
                break;
            case R.id.rl_alipay://选择支付宝
                setUncheck(ivCheckAplipay);
                payType = "alipay";
                break;
            case R.id.rl_union://选择银联
                setUncheck(ivCheckUnion);
                payType = "upmp";
                break;
            case R.id.btn_pay://充值
                // The amount is saved in a field here so that payResultListener can send the same
                // value after the external payment returns.
                rechargeMoney = etRechargeMoney.getText().toString().trim();

                if (StringUtil.isEmpty(rechargeMoney)){
                    ToastUtil.makeLongText(this, "请输入充值金额");

                }else {
                    // 校验金额格式
                    try {
                        // This only checks that the text parses as a float. The parsed value is
                        // thrown away and the original string is sent on. For example, "12.5"
                        // passes and "12a" throws.
                        Float.parseFloat(rechargeMoney);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        ToastUtil.makeLongText(this, "请输入正确的金额");
                        // Returning here leaves onClick before any payment or request starts.
                        return;
                    }
                    // The "balance" channel skips the external payment and records the amount
                    // directly. Every other code is passed to payUtil.pay as the channel.
                    if ("balance".equals(payType)){
                        addMoney(rechargeMoney);
                    }else {
                        payUtil.pay(this, this, payType, rechargeMoney, "酷停充值", "酷停充值");
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying the payment request code are passed to payUtil; other results are
        // left to the base class.
        if (requestCode == PingPayUtil.REQUEST_CODE_PAYMENT){
            payUtil.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void payResultListener(Intent data) {
        // The result Intent is not read here. The amount comes from rechargeMoney, captured when
        // the pay button was tapped.
        addMoney(rechargeMoney);
    }


    /**
     * 添加金额 充值
     */
    private void addMoney(String money){
        // When offline, only a toast is shown: no wait dialog appears and no request is sent.
        if(!Utils.isNetworkConnected(RechargeActivity.this)) {
            ToastUtil.makeLongText(this, "对不起，请检查网络是否正常");
        }else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("uid", UserInfoBean.getInstance().getUid());
            map.put("token", UserInfoBean.getInstance().getToken());
            map.put("amount",  money);
            showWaitDialog();
            AnsynHttpRequest.requestGetOrPost(2, "https://api.example/index.php?r=default/center/addmoney", map, this,
                    Constant.CENTER_ADDMONEY);
        }
    }

    @Override
    public void onSuccessHttp(String responseInfo, int resultCode) {
        super.onSuccessHttp(responseInfo, resultCode);
        if(resultCode == Constant.CENTER_ADDMONEY){
            // A null bean is ignored silently. A state other than 1 shows the server's message.
            AccountPayBean payBean = GsonUtil.GsonToBean(responseInfo, AccountPayBean.class);
            if(payBean != null && payBean.getState() == 1) {
                ToastUtil.makeLongText(this, "充值成功");
                double recharge = payBean.getAmount();
                // Stores the amount from the response as a string in the shared user data. For
                // example, 150.0 becomes "150.0".
                UserInfoBean.getInstance().setAccount(String.valueOf(recharge));

            }else if(payBean != null){
                ToastUtil.makeLongText(this,payBean.getMessage());
            }
        }
    }

    /**
     * 设置未选择状态
     */
    private void setUncheck(ImageView iv){
        ivCheckBalance.setImageResource(R.drawable.icon_blueradio_uncheck);
        ivCheckWechat.setImageResource(R.drawable.icon_blueradio_uncheck);
        ivCheckAplipay.setImageResource(R.drawable.icon_blueradio_uncheck);
        ivCheckUnion.setImageResource(R.drawable.icon_blueradio_uncheck);

        // Runs after the reset above, so the given icon is the only one left checked.
        iv.setImageResource(R.drawable.icon_blueradio_checked);

    }
}
