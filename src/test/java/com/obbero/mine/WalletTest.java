/*
 * Tests the wallet screens by building each activity directly with Robolectric. Each test creates
 * an account with a starting balance through account, drives one screen, and checks both
 * UserInfoBean and ReplacementServer.balance so that local and server state agree. A top-up passes
 * through paySdk, whose outcome follows WXPayEntryActivity.nextResult. A withdrawal needs a card
 * bound both on the server and in UserInfoBean. The history test makes one transaction of each
 * kind through direct calls before opening the list.
 */
package com.obbero.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obbero.KeepCoolProject.R;
import com.obbero.KeepCoolProject.wxapi.WXPayEntryActivity;
import com.obbero.keepcool.mine.BindCardActivity;
import com.obbero.keepcool.mine.CashActivity;
import com.obbero.keepcool.mine.MyBankListActivity;
import com.obbero.keepcool.mine.MyWalletActivity;
import com.obbero.keepcool.mine.RechargeActivity;
import com.obbero.keepcool.mine.TransactionDetailActivity;
import com.obbero.keepcool.model.UserInfoBean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

/**
 * The wallet screens, opened by intent (MineFragment's wallet row stays disabled): balance,
 * top-up through the payment SDK, withdrawal to the bound card, binding and unbinding the card,
 * and the transaction history.
 */
public class WalletTest extends PayTestBase {

	/**
	 * A 16-digit card number used for binding, withdrawing and the history; its 11-digit prefix
	 * serves as the refused number.
	 */
	private static final String CARD = "6222020200112233";

	@Test
	public void walletShowsTheStoredBalanceAndOpensItsScreens() throws Exception {
		account("8.5");
		MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
		// The stored balance 8.5 is shown with two decimals after the currency sign.
		assertEquals("￥ 8.50", text(wallet, R.id.tv_balance));
		wallet.findViewById(R.id.btn_submit_recharge).performClick();
		started(wallet, RechargeActivity.class);
		wallet.findViewById(R.id.btn_cash).performClick();
		started(wallet, CashActivity.class);
		wallet.findViewById(R.id.rl_right).performClick();
		started(wallet, TransactionDetailActivity.class);
	}

	@Test
	public void rechargeAddsMoneyOnlyAfterTheSdkPaid() throws Exception {
		String a = account("0");
		RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		// With a zero balance the balance row is GONE.
		assertEquals(View.GONE, recharge.findViewById(R.id.rl_balance).getVisibility());
		recharge.findViewById(R.id.btn_pay).performClick();
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());

		type(recharge, R.id.et_recharge_money, "12.5");
		recharge.findViewById(R.id.btn_pay).performClick();
		JSONObject charge = paySdk(recharge);
		// The charge amount is in cents: the typed 12.5 becomes 1250.
		assertEquals(1250, charge.getInt("amount"));
		assertEquals("wx", charge.getString("channel"));
		// This first payment comes back failed, so there is a failure toast and the server balance
		// stays 0.
		assertEquals("支付失败,请稍后再试", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ReplacementServer.balance(a), 0.001);

		// Setting nextResult to "success" makes the next payment succeed, and only then is the
		// balance raised to 12.5 both in UserInfoBean and on the server.
		WXPayEntryActivity.nextResult = "success";
		recharge.findViewById(R.id.btn_pay).performClick();
		paySdk(recharge);
		waitToast("充值成功");
		assertEquals("12.5", UserInfoBean.getInstance().getAccount());
		assertEquals(12.5, ReplacementServer.balance(a), 0.001);
	}

	@Test
	public void withdrawOnlyToABoundCard() throws Exception {
		String a = account("20");
		ActivityController<CashActivity> controller = Robolectric.buildActivity(CashActivity.class).setup();
		CashActivity cash = controller.get();
		// Without a bound card the next button is disabled and the card field only shows a hint
		// asking for a binding.
		assertFalse(cash.findViewById(R.id.btn_next).isEnabled());
		assertEquals("请点击\"重新绑定\",绑定银行卡", ((TextView) cash.findViewById(R.id.tv_band_card)).getHint().toString());
		cash.findViewById(R.id.rl_right).performClick();
		started(cash, MyBankListActivity.class);

		// The card is bound on the server and set in UserInfoBean directly; pausing and resuming
		// the screen must then show it and enable next.
		call("center/boundbanckcard", "bankCard", CARD);
		UserInfoBean.getInstance().setMyBankCard(CARD);
		controller.pause().resume();
		assertTrue(cash.findViewById(R.id.btn_next).isEnabled());
		assertEquals(CARD, text(cash, R.id.tv_band_card));
		type(cash, R.id.et_cash, "5");
		cash.findViewById(R.id.btn_next).performClick();
		waitToast("提现成功,（48小时内到账）");
		// Withdrawing 5 from 20 leaves 15, stored locally as the string "15.0".
		assertEquals("15.0", UserInfoBean.getInstance().getAccount());
		assertEquals(15, ReplacementServer.balance(a), 0.001);
	}

	@Test
	public void bindACardThenUnbindIt() throws Exception {
		account("0");
		ActivityController<MyBankListActivity> controller = Robolectric.buildActivity(MyBankListActivity.class).setup();
		MyBankListActivity list = controller.get();
		assertEquals(View.GONE, list.findViewById(R.id.rl_bank).getVisibility());
		list.findViewById(R.id.btn_add_card).performClick();
		BindCardActivity bind = open(started(list, BindCardActivity.class));
		type(bind, R.id.et_card_owner, "王先生");
		// Only the first 11 digits are typed, and the form refuses them with a toast before any
		// confirmation dialog opens.
		type(bind, R.id.et_card_num, CARD.substring(0, 11));
		bind.findViewById(R.id.btn_next).performClick();
		assertEquals("请输入正确对的银行卡号", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog() == null);
		type(bind, R.id.et_card_num, CARD);
		bind.findViewById(R.id.btn_next).performClick();
		// The full number opens a confirmation dialog; once it is accepted the form finishes and
		// UserInfoBean holds the card.
		confirm();
		waitFor(bind::isFinishing);
		assertEquals("银行卡绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals(CARD, UserInfoBean.getInstance().getMyBankCard());

		// Pausing and resuming the list makes it show the newly bound card.
		controller.pause().resume();
		assertEquals(View.VISIBLE, list.findViewById(R.id.rl_bank).getVisibility());
		assertEquals(CARD, text(list, R.id.tv_bank_no));
		list.findViewById(R.id.tv_unbind).performClick();
		waitToast("解绑成功");
		UserInfoBean user = UserInfoBean.getInstance();
		assertEquals("", user.getMyBankCard());
		assertEquals(View.VISIBLE, list.findViewById(R.id.btn_add_card).getVisibility());
		// After the unbind, a withdrawal posted straight to the server is refused with a message
		// saying a card must be bound first.
		assertEquals("请先绑定银行卡", post("center/withdrew", "uid", user.getUid(), "token", user.getToken(), "amount", "1").getString("message"));
	}

	@Test
	public void transactionHistoryShowsEachKind() throws Exception {
		// Times are in seconds, so the rental runs from an hour ago to an hour ahead and covers
		// now.
		long now = System.currentTimeMillis() / 1000;
		String rentId = rent(1, "3", now - 3600, now + 3600);
		account("20");
		call("center/boundbanckcard", "bankCard", CARD);
		// Order of events: top-up to 20, card bound, 5 withdrawn, the stall booked and 3 paid,
		// then the order deleted.
		call("center/withdrew", "amount", "5");
		String orderId = call("homepage/prorderindivalstall", "rent_id", rentId).getString("order_id");
		call("homepage/pay", "money", "3");
		call("homepage/individual_stall_del", "order_id", orderId);

		TransactionDetailActivity history = Robolectric.buildActivity(TransactionDetailActivity.class).setup().get();
		ListView rows = (ListView) history.findViewById(R.id.lv_detail);
		// The history loads later, so the test waits for exactly four rows. The expected list is
		// newest first: +3.00 after the delete, -3.00 for the payment, -5.00 for the withdrawal
		// and +20.00 for the top-up.
		waitFor(() -> rows.getAdapter().getCount() == 4);
		String[][] shown = {{"收入", "+3.00"}, {"支出", "-3.00"}, {"提现", "-5.00"}, {"充值", "+20.00"}};
		for (int i = 0; i < 4; i++) {
			// getView with no view to recycle builds each row fresh so its text fields can be
			// read.
			View row = rows.getAdapter().getView(i, null, rows);
			assertEquals(shown[i][0], text(row, R.id.tv_income));
			assertEquals(shown[i][1], text(row, R.id.tv_money));
		}
	}
}
