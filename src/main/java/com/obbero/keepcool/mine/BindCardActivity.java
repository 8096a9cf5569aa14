/*
 * Binds a bank card to the signed-in user in two steps. Tapping next checks the holder name and
 * card number locally and opens a confirmation dialog. The request is sent from the dialogRightBtn
 * override, which reads the card number again and posts it with uid and token under
 * Constant.CENTER_BOUNDBANCKCARD. A successful response stores the card number in UserInfoBean and
 * closes the screen.
 */
package com.obbero.keepcool.mine;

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
 * 银行卡绑定
 */
public class BindCardActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private TextView btnNext;
    private EditText etCardOwner;
    private EditText etCardNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_card);
        initView();
        initListener();
    }

    private void initView() {
        titleBar= (TitleBar) findViewById(R.id.title_bar);
        btnNext= (TextView) findViewById(R.id.btn_next);
        etCardOwner= (EditText) findViewById(R.id.et_card_owner);
        etCardNum= (EditText) findViewById(R.id.et_card_num);
    }

    private void initListener() {
        titleBar.setTopBarClickListener(this);
        btnNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                String owner = etCardOwner.getText().toString().trim();
                // The holder name is only checked for being non-empty; the request posts just uid,
                // token and card number.
                if (StringUtil.isEmpty(owner)) {
                    ToastUtil.makeLongText(BindCardActivity.this, "请输入持卡人姓名");
                    return;
                }
                String cardNo = etCardNum.getText().toString().trim();
                // Only the length is checked: an 11-character entry is rejected and a 12-character
                // one passes, whatever its characters are.
                if(cardNo.length()<12){
                    ToastUtil.makeLongText(BindCardActivity.this, "请输入正确对的银行卡号");
                    return;
                }

                confirmDialog("确定绑定该银行卡吗?", "取消", "绑定").show();
                break;
        }
    }

    @Override
    protected void dialogRightBtn() {
        super.dialogRightBtn();
        // Read again here instead of being carried over from onClick, so the field's current text
        // is what gets sent.
        String cardNo = etCardNum.getText().toString().trim();
        boundbanckcard(cardNo);
    }

    /**
     * 绑定银行卡
     */
    private void boundbanckcard(String bankCard) {
        // When offline it returns before the wait dialog is shown.
        if (!Utils.isNetworkConnected(BindCardActivity.this)) {
            ToastUtil.makeLongText(BindCardActivity.this, "对不起，请检查网络是否正常");
            return;
        }
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("uid", UserInfoBean.getInstance().getUid());
        hashMap.put("token", UserInfoBean.getInstance().getToken());
        hashMap.put("bankCard", bankCard);
        showWaitDialog();
        AnsynHttpRequest.requestGetOrPost(2,
                "https://api.example/index.php?r=default/center/boundbanckcard", hashMap, BindCardActivity.this,
                Constant.CENTER_BOUNDBANCKCARD);
    }

    @Override
    public void onSuccessHttp(String responseInfo, int resultCode) {
        super.onSuccessHttp(responseInfo, resultCode);
        if (resultCode == Constant.CENTER_BOUNDBANCKCARD) {
            AccountPayBean payBean = GsonUtil.GsonToBean(responseInfo, AccountPayBean.class);
            // A null parse result leaves the screen open with no message.
            if (payBean != null && payBean.getState() == 1) {
                ToastUtil.makeLongText(BindCardActivity.this, "银行卡绑定成功");
                // The stored value is the field's text at the moment the response arrives.
                String cardNo = etCardNum.getText().toString().trim();
                UserInfoBean.getInstance().setMyBankCard(cardNo);
                finish();

            } else if (payBean != null) {
                ToastUtil.makeLongText(BindCardActivity.this, payBean.getMessage());
            }
        }
    }


}
