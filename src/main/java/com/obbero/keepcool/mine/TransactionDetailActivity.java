/*
 * Shows the user's transaction history in a list. initView gives the adapter an empty list.
 * dealDetail then posts uid and token to the detail endpoint. onSuccessHttp parses a
 * TradeDetailBean, appends its entries to that same list and refreshes the adapter. The request is
 * made once per onCreate.
 */
package com.obbero.keepcool.mine;

import android.os.Bundle;
import android.widget.ListView;

import com.obbero.KeepCoolProject.BaseActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.customview.TitleBar;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.http.Constant;
import com.obbero.keepcool.adapter.TransactionDetailAdapter;
import com.obbero.keepcool.model.TradeDetailBean;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 交易明细页面
 */
public class TransactionDetailActivity extends BaseActivity {
	//top标题栏
	private TitleBar titleBar;
	//交易明细列表
	private ListView lvDetail;
    /**
     * The success handler appends to this same list object and never passes it again, so every
     * entry shown comes from this instance.
     */
    private List<TradeDetailBean.ListEntity> detailData;
    private TransactionDetailAdapter transactionDetailAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transaction_detail);
        initView();
        initListener();
        dealDetail();
	}
	
	private void initView(){
		titleBar = (TitleBar)findViewById(R.id.title_bar);
        lvDetail = (ListView) findViewById(R.id.lv_detail);
        transactionDetailAdapter = new TransactionDetailAdapter(this);
        lvDetail.setAdapter(transactionDetailAdapter);

        detailData = new ArrayList<>();
        // The list starts empty until the response arrives, and stays empty if the device is
        // offline.
        transactionDetailAdapter.notifyDataChange(detailData);
	}

    private void initListener() {
        titleBar.setTopBarClickListener(this);
    }

    /**
     * 查询交易明细
     */
    private void dealDetail(){
        // When offline, only a toast is shown; no request goes out and no wait dialog appears.
        if(!Utils.isNetworkConnected(TransactionDetailActivity.this)) {
            ToastUtil.makeLongText(this, "对不起，请检查网络是否正常");
        }else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("uid", UserInfoBean.getInstance().getUid());
            map.put("token", UserInfoBean.getInstance().getToken());
            showWaitDialog();
            AnsynHttpRequest.requestGetOrPost(2, "https://api.example/index.php?r=default/center/dealdetail", map, this,
                    Constant.CENTER_DEALDETAIL);
        }
    }

    @Override
    public void onSuccessHttp(String responseInfo, int resultCode) {
        super.onSuccessHttp(responseInfo, resultCode);
        if(resultCode == Constant.CENTER_DEALDETAIL){
            TradeDetailBean payBean = GsonUtil.GsonToBean(responseInfo, TradeDetailBean.class);
            if(payBean != null && payBean.getState() == 1) {
               // A success with a null list adds nothing, but the refresh below still runs.
               if (payBean.getList() != null)
                   detailData.addAll(payBean.getList());
                transactionDetailAdapter.notifyDataSetChanged();

            }else if(payBean != null){
                // A null bean is ignored. A state other than 1 shows the server message and leaves
                // the list unchanged.
                ToastUtil.makeLongText(this,payBean.getMessage());
            }
        }
    }
}
