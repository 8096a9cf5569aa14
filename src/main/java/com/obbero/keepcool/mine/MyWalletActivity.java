/*
 * Shows the wallet balance held in UserInfoBean and leads to the recharge, withdrawal and
 * transaction-detail screens. The balance is read in onResume rather than onCreate, so a value
 * changed elsewhere appears when the user returns.
 */
package com.obbero.keepcool.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obbero.KeepCoolProject.BaseActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.customview.TitleBar;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.utils.StringUtil;

/**
 * 我的钱包页面
 */
public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

	private TitleBar titleBar;

	private TextView tvBalance;
	private TextView btnRecharge;
	private TextView btnCash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_wallet);

		initView();

		initListener();
	}

	private void initView() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		tvBalance = (TextView) findViewById(R.id.tv_balance);
		btnRecharge = (TextView) findViewById(R.id.btn_submit_recharge);
		btnCash = (TextView) findViewById(R.id.btn_cash);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// An empty account leaves whatever text the balance view already had, either from the
		// layout or from an earlier resume.
		String account = UserInfoBean.getInstance().getAccount();
		if (!StringUtil.isEmpty(account)) {
			tvBalance.setText("￥ " + account);
		}
	}

	private void initListener() {
		titleBar.setTopBarClickListener(this);

		btnRecharge.setOnClickListener(this);
		btnCash.setOnClickListener(this);
	}

	@Override
	public void rightClick() {
		super.rightClick();
		Intent intent = new Intent(this, TransactionDetailActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 进入立即充值页面
		case R.id.btn_submit_recharge:
			Intent intent = new Intent(this, RechargeActivity.class);
			startActivity(intent);
			break;

		// 进入申请提现页面
		case R.id.btn_cash:
			Intent cashIntent = new Intent(this, CashActivity.class);
			startActivity(cashIntent);

			break;
		}

	}
}
