/*
 * Shows the amount to pay for a parking order or rental passed in the launching Intent, lets the
 * user pick a payment method, and submits the payment. onCreate reads the amount, orderId, rentId,
 * type and order_name extras. onClick records the chosen method in payType and, on confirm, checks
 * payMoney and calls setPayFinish. setPayFinish sends a first request for an order, a total rent
 * or a monthly rent. onSuccessHttp then either posts a balance charge or hands the amount to
 * PingPayUtil, whose result returns through onActivityResult and payResultListener.
 */
package com.obbero.keepcool.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

import org.simple.eventbus.EventBus;

/**
 * 支付
 */
public class OrderPayActivity extends BaseActivity implements View.OnClickListener, PingPayUtil.PayResultListener {


    private TitleBar titleBar;
    private RelativeLayout rlBalance, rlWechat, rlAlipay, rlUnion;
    private ImageView ivCheckBalance, ivCheckWechat, ivCheckAplipay, ivCheckUnion;
    private TextView tvBalanceEnough, tvRecharge, tvTotalMoney, tvExtraMoney, tvOrderName;
    /**
     * Defaults to "balance", so confirming without tapping a method charges the account balance;
     * the other values are the strings passed to PingPayUtil.pay.
     */
    private String payType = "balance";
    /**
     * Kept as the raw string from the Intent; it stays null when the "amount" extra is absent and
     * is checked before any request is sent.
     */
    private String payMoney;
    private PingPayUtil payUtil;
    private String orderId;
    private String rentId;
    /**
     * Read by setPayFinish: 0 selects the total rent request and any other value the monthly rent
     * request; it stays 0 when the extra is missing.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        initView();
        initListener();
        //获取传值
        Intent intent = getIntent();
        // Each extra is read only if present, so a missing one leaves its field null (or type at
        // 0).
        if (intent.hasExtra("amount")) {
            payMoney = intent.getStringExtra("amount");
            tvTotalMoney.setText("￥" + payMoney);
        }
        if (intent.hasExtra("orderId")) {
            orderId = intent.getStringExtra("orderId");
        }
        if (intent.hasExtra("rentId")) {
            rentId = intent.getStringExtra("rentId");
        }
        if (intent.hasExtra("type")) {
            type = intent.getIntExtra("type", 0);
        }
        if (intent.hasExtra("order_name")) {
            tvOrderName.setText(intent.getStringExtra("order_name"));
        }
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        rlBalance = (RelativeLayout) findViewById(R.id.rl_balance);
        rlWechat = (RelativeLayout) findViewById(R.id.rl_wechat);
        rlAlipay = (RelativeLayout) findViewById(R.id.rl_alipay);
        rlUnion = (RelativeLayout) findViewById(R.id.rl_union);
        ivCheckBalance = (ImageView) findViewById(R.id.iv_check_balance);
        ivCheckWechat = (ImageView) findViewById(R.id.iv_check_wechat);
        ivCheckAplipay = (ImageView) findViewById(R.id.iv_check_alipay);
        ivCheckUnion = (ImageView) findViewById(R.id.iv_check_union);
        tvBalanceEnough = (TextView) findViewById(R.id.tv_enough);
        tvRecharge = (TextView) findViewById(R.id.btn_pay);
        tvRecharge.setText("支付");
        tvOrderName = (TextView) findViewById(R.id.tv_order_name);
        tvTotalMoney = (TextView) findViewById(R.id.tv_total_money);
        tvExtraMoney = (TextView) findViewById(R.id.tv_extra_money);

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
    protected void onResume() {
        super.onResume();
        //检查余额
        try {
            String balance = UserInfoBean.getInstance().getAccount();
            if (Double.parseDouble(payMoney) > Double.parseDouble(balance)) {
                tvBalanceEnough.setVisibility(View.VISIBLE);
            }
        } catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_balance://余额支付
                // setUncheck resets all four icons before checking one, so only the tapped method
                // shows as selected.
                setUncheck(ivCheckBalance);
                payType = "balance";
                break;
            case R.id.rl_wechat://微信支付
                setUncheck(ivCheckWechat);
                payType = "wx";
                break;
            case R.id.rl_alipay://支付宝支付
                setUncheck(ivCheckAplipay);
                payType = "alipay";
                break;
            case R.id.rl_union://银联支付
                setUncheck(ivCheckUnion);
                payType = "upmp";
                break;

            case R.id.btn_pay://确认支付
                //判断金额是否有误
                if (StringUtil.isEmpty(payMoney)) {
                    ToastUtil.makeLongText(this, "对不起，支付金额有误,请稍后支付");
                    return;
                }
                try {
                    Float.parseFloat(payMoney);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    ToastUtil.makeLongText(this, "对不起，支付金额有误,请稍后支付");
                    return;
                }
                setPayFinish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the payment request code is forwarded to payUtil; other results are left to the
        // superclass.
        if (requestCode == PingPayUtil.REQUEST_CODE_PAYMENT) {//支付回调
            payUtil.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reached through the listener passed as the second argument of payUtil.pay; it shows success
     * and closes the screen.
     */
    @Override
    public void payResultListener(Intent data) {
        ToastUtil.makeShortText(this, "支付成功");
        finish();
    }


    /**
     * 完成支付
     */
    private void setPayFinish() {
        // orderId and rentId are checked independently, so if both were passed, both requests are
        // sent.
        if (!StringUtil.isEmpty(orderId)) {
            pay("order_id", orderId, "https://api.parking.example/index.php?r=default/other/clientpay", Constant.OTHER_CLIENTPAY);
        }
        if (!StringUtil.isEmpty(rentId)) {
            if (type == 0) {
                pay("rent_id", rentId, "https://api.parking.example/index.php?r=default/homepage/prorderindivalstall", Constant.HOMEPAGE_PRORDERINDIVALSTALL);//长租总数租赁缴费
            } else {
                payMonth();//长租月租缴费
            }
        }
    }

    /**
     * Unlike pay, this also sends the amount as "money" with the rent id; the response returns
     * under HTTP_MONTHRENT.
     */
    private void payMonth() {
        if (!Utils.isNetworkConnected(this)) {
            ToastUtil.makeLongText(this, "对不起，请检查网络是否正常");
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("uid", UserInfoBean.getInstance().getUid());
            map.put("token", UserInfoBean.getInstance().getToken());
            map.put("rent_id", rentId);
            map.put("money", payMoney);
            showWaitDialog();
            AnsynHttpRequest.requestGetOrPost(2, "https://api.parking.example/index.php?r=default/homepage/monthrent", map, this, Constant.HTTP_MONTHRENT);
        }

    }

    /**
     * 账户里面支付
     */
    private void pay(String paramName, String param, String url, int url_index) {
        // Shared by the first step (order or rent id) and by the balance charge (param name
        // "money"). url_index comes back as resultCode in onSuccessHttp, which uses it to route
        // the response. With no network, only a toast is shown and no wait dialog is opened.
        if (!Utils.isNetworkConnected(this)) {
            ToastUtil.makeLongText(this, "对不起，请检查网络是否正常");
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("uid", UserInfoBean.getInstance().getUid());
            map.put("token", UserInfoBean.getInstance().getToken());
            map.put(paramName, param);
            showWaitDialog();
            AnsynHttpRequest.requestGetOrPost(2, url, map, this, url_index);
        }

    }


    @Override
    public void onSuccessHttp(String responseInfo, int resultCode) {
        super.onSuccessHttp(responseInfo, resultCode);
        // Final step of a balance payment: on state 1 it stores the new balance in UserInfoBean
        // and closes the screen.
        if (resultCode == Constant.HOMEPAGE_PAY) {
            AccountPayBean payBean = GsonUtil.GsonToBean(responseInfo, AccountPayBean.class);
            if (payBean != null && payBean.getState() == 1) {
                ToastUtil.makeLongText(this, "支付成功");
                // Wrapped so that a failure updating the cached balance still reaches finish().
                try {
                    UserInfoBean.getInstance().setAccount(String.valueOf(payBean.getAccount()));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();

            } else if (payBean != null) {
                ToastUtil.makeLongText(this, payBean.getMessage());
            }
        } else if (resultCode == Constant.OTHER_CLIENTPAY) {//完成支付同步
            AccountPayBean payBean = GsonUtil.GsonToBean(responseInfo, AccountPayBean.class);
            if (payBean != null && payBean.getState() == 1) {
                if ("balance".equals(payType)) {
                    pay("money", payMoney, "https://api.parking.example/index.php?r=default/homepage/pay", Constant.HOMEPAGE_PAY);//余额支付
                } else {
                    payUtil.pay(this, this, payType, payMoney, "支付", "支付");//生成订单号后，调用pingpay支付
                }
                EventBus.getDefault().postSticky("2", "tag_order_using");
            } else if (payBean != null) {
                ToastUtil.makeLongText(this, payBean.getMessage());
            }
        } else if (resultCode == Constant.HOMEPAGE_PRORDERINDIVALSTALL) {//完成支付同步
            AccountPayBean payBean = GsonUtil.GsonToBean(responseInfo, AccountPayBean.class);
            if (payBean != null && payBean.getState() == 1) {
                if ("balance".equals(payType)) {
                    pay("money", payMoney, "https://api.parking.example/index.php?r=default/homepage/pay", Constant.HOMEPAGE_PAY);//余额支付
                } else {
                    payUtil.pay(this, this, payType, payMoney, "支付", "支付");//生成订单号后，调用pingpay支付
                }
                EventBus.getDefault().postSticky("1", "tag_rent_pay_finish");
                startActivity(new Intent(this, MyOrderActivity.class));

            } else if (payBean != null) {
                ToastUtil.makeLongText(this, payBean.getMessage());
            }
        } else if (resultCode == Constant.HTTP_MONTHRENT) {
            AccountPayBean payBean = GsonUtil.GsonToBean(responseInfo, AccountPayBean.class);
            if (payBean != null && payBean.getState() == 1) {
                if ("balance".equals(payType)) {
                    pay("money", payMoney, "https://api.parking.example/index.php?r=default/homepage/pay", Constant.HOMEPAGE_PAY);//余额支付
                } else {
                    payUtil.pay(this, this, payType, payMoney, "支付", "支付");//生成订单号后，调用pingpay支付
                }
                EventBus.getDefault().postSticky("2", "tag_rent_pay_finish");
            } else if (payBean != null) {
                ToastUtil.makeShortText(this, payBean.getMessage());
            }
        }
    }

    /**
     * 设置支付方式选中
     *
     * @param iv
     */
    private void setUncheck(ImageView iv) {
        ivCheckBalance.setImageResource(R.drawable.icon_blueradio_uncheck);
        ivCheckWechat.setImageResource(R.drawable.icon_blueradio_uncheck);
        ivCheckAplipay.setImageResource(R.drawable.icon_blueradio_uncheck);
        ivCheckUnion.setImageResource(R.drawable.icon_blueradio_uncheck);
        iv.setImageResource(R.drawable.icon_blueradio_checked);
    }
}
