/*
 * Shows the single bank card stored on UserInfoBean and lets the user add it or unbind it.
 * onResume reads that stored value to choose between the add button and the card row, and the add
 * button opens BindCardActivity. The unbind button posts uid and token to the server, and the
 * reply comes back through onSuccessHttp tagged Constant.CENTER_DELBANCKCARD. On state 1 the
 * stored card is cleared and the screen switches back to the add button.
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
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Utils;

import java.util.HashMap;

public class MyBankListActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private RelativeLayout rlBank;
    private TextView btnAddCard;
    private ImageView ivBankLogo;
    private TextView tvBankName;
    private TextView tvBankType;
    private TextView tvBankNo;
    /**
     * Holds the tv_unbind view; a tap on it calls delBank.
     */
    private TextView btnBindBank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bank_list);
        initView();
        initListener();
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        rlBank = (RelativeLayout) findViewById(R.id.rl_bank);
        btnAddCard = (TextView) findViewById(R.id.btn_add_card);
        ivBankLogo = (ImageView) findViewById(R.id.iv_bank_logo);
        tvBankName = (TextView) findViewById(R.id.tv_bank_name);
        tvBankType = (TextView) findViewById(R.id.tv_bank_type);
        tvBankNo = (TextView) findViewById(R.id.tv_bank_no);
        btnBindBank = (TextView) findViewById(R.id.tv_unbind);
    }

    private void initListener() {
        titleBar.setTopBarClickListener(this);
        btnAddCard.setOnClickListener(this);
        btnBindBank.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The card is read in onResume rather than onCreate, so a card stored on the singleton
        // while another screen was open appears on return.
        String myBankCard = UserInfoBean.getInstance().getMyBankCard();
        if (StringUtil.isEmpty(myBankCard)) {
            // This branch only shows the add button and leaves rlBank's visibility as it was.
            btnAddCard.setVisibility(View.VISIBLE);
        } else {
            btnAddCard.setVisibility(View.GONE);
            rlBank.setVisibility(View.VISIBLE);
            // The number is shown exactly as stored, with no masking or formatting.
            String cardNo = UserInfoBean.getInstance().getMyBankCard();
            tvBankNo.setText(cardNo);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_unbind:
                delBank();
                break;
            case R.id.btn_add_card:
                Intent intent = new Intent(this, BindCardActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 解除银行卡绑定
     */
    private void delBank() {
        // When offline, no dialog is shown and no request is made; the user only gets a toast.
        if (!Utils.isNetworkConnected(this)) {
            ToastUtil.makeLongText(this, "对不起，请检查网络是否正常");
        } else {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("uid", UserInfoBean.getInstance().getUid());
            hashMap.put("token", UserInfoBean.getInstance().getToken());
            // The wait dialog is shown just before the request; nothing in this class dismisses
            // it.
            showWaitDialog();
            AnsynHttpRequest.requestGetOrPost(2, "https://server.example/index.php?r=default/center/delbanckcard", hashMap, this, Constant.CENTER_DELBANCKCARD);
        }

    }

    @Override
    public void onSuccessHttp(String responseInfo, int resultCode) {
        super.onSuccessHttp(responseInfo, resultCode);
        switch (resultCode) {
            case Constant.CENTER_DELBANCKCARD:
                AccountPayBean payBean = GsonUtil.GsonToBean(responseInfo, AccountPayBean.class);
                // A null bean shows nothing. State 1 clears the card and swaps the views, and any
                // other state shows the server's message.
                if (payBean != null && payBean.getState() == 1) {
                    ToastUtil.makeLongText(this, "解绑成功");
                    // An empty string makes the next onResume take the add-button branch, since
                    // StringUtil.isEmpty decides there.
                    UserInfoBean.getInstance().setMyBankCard("");
                    rlBank.setVisibility(View.GONE);
                    btnAddCard.setVisibility(View.VISIBLE);
                } else if (payBean != null) {
                    ToastUtil.makeLongText(this, payBean.getMessage());
                }
                break;
        }
    }
}
