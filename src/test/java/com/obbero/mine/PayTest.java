package com.obbero.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.obbero.KeepCoolProject.R;
import com.obbero.KeepCoolProject.wxapi.WXPayEntryActivity;
import com.obbero.keepcool.mine.MyOrderActivity;
import com.obbero.keepcool.mine.OrderPayActivity;
import com.obbero.keepcool.model.UserInfoBean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

/**
 * Paying an order in use or a rental on OrderPayActivity: from the balance (homepage/pay) or through
 * the payment SDK (PingPayUtil, the charge from pay.php, the stand-in payment screen).
 */
public class PayTest extends PayTestBase {

	private static OrderPayActivity open(String amount, String key, String id, Integer type) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderPayActivity.class).putExtra("amount", amount).putExtra(key, id);
		if (type != null) {
			i.putExtra("type", type.intValue());
		}
		return Robolectric.buildActivity(OrderPayActivity.class, i).setup().get();
	}

	private static void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void settleOrderInUseFromBalanceOnlyWhenItIsEnough() throws Exception {
		Account payer = account("1");
		String orderId = orderToSettle(payer, "2.5");
		signIn(payer);
		OrderPayActivity pay = open("2.50", "orderId", orderId, null);
		assertEquals(View.VISIBLE, pay.findViewById(R.id.tv_enough).getVisibility());

		pay.findViewById(R.id.btn_pay).performClick();
		waitForToast("余额不足");
		assertFalse(pay.isFinishing());
		assertEquals("1.00", UserInfoBean.getInstance().getAccount());
		assertEquals("payable", ReplacementServer.orderState(orderId));

		call(payer, "center/addmoney", "amount", "10");
		pay.findViewById(R.id.btn_pay).performClick();
		waitFor(pay::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("8.5", UserInfoBean.getInstance().getAccount());
		assertEquals(8.5, ReplacementServer.balance(payer.phone), 0.001);
		assertEquals("done", ReplacementServer.orderState(orderId));
		assertEquals("2", stickyTags().orderUsing);
	}

	@Test
	public void rentByTheHourFromBalance() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		String rentId = rent(account("0"), 1, "5", now - 3600, now + 3600);
		Account payer = account("50");
		signIn(payer);
		OrderPayActivity pay = open("30", "rentId", rentId, null);
		assertEquals(View.GONE, pay.findViewById(R.id.tv_enough).getVisibility());

		pay.findViewById(R.id.btn_pay).performClick();
		waitFor(pay::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MyOrderActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", stickyTags().rentPayFinish);
		assertEquals("20.0", UserInfoBean.getInstance().getAccount());
		assertEquals(20, ReplacementServer.balance(payer.phone), 0.001);
	}

	@Test
	public void rentByTheMonthFromBalance() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		String rentId = rent(account("0"), 2, "12", now, now + 3 * 86400 + 12 * 3600); // whole days left: 3
		Account payer = account("40");
		signIn(payer);
		OrderPayActivity pay = open("36", "rentId", rentId, 1);

		pay.findViewById(R.id.btn_pay).performClick();
		waitFor(pay::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pay).getNextStartedActivity());
		assertEquals("2", stickyTags().rentPayFinish);
		assertEquals("4.0", UserInfoBean.getInstance().getAccount());
		assertEquals(4, ReplacementServer.balance(payer.phone), 0.001);
	}

	@Test
	public void payThroughTheSdkChargesInFenAndShowsEachAnswer() throws Exception {
		Account payer = account("0");
		String orderId = orderToSettle(payer, "2.5");
		signIn(payer);
		OrderPayActivity pay = open("2.50", "orderId", orderId, null);
		pay.findViewById(R.id.rl_alipay).performClick();

		String[][] answers = {{null, "支付失败,请稍后再试"}, {"cancel", "您取消了付款"}, {"invalid", "请检查支付插件是否安装"}};
		for (String[] answer : answers) {
			WXPayEntryActivity.nextResult = answer[0];
			pay.findViewById(R.id.btn_pay).performClick();
			JSONObject charge = paySdk(pay);
			assertEquals(250, charge.getInt("amount"));
			assertEquals("alipay", charge.getString("channel"));
			assertEquals(answer[1], ShadowToast.getTextOfLatestToast());
			assertFalse(pay.isFinishing());
		}

		WXPayEntryActivity.nextResult = "success";
		pay.findViewById(R.id.btn_pay).performClick();
		paySdk(pay);
		assertTrue(pay.isFinishing());
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2", stickyTags().orderUsing);
		assertEquals(0, ReplacementServer.balance(payer.phone), 0.001);
	}
}
