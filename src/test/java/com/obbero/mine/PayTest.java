/*
 * Opens OrderPayActivity through an intent carrying the amount, an order or rent id and a type,
 * then pays from the balance or through the payment SDK screen. Balance results are checked three
 * ways: the UserInfoBean account, the server balance and the order state. SDK answers are set in
 * WXPayEntryActivity.nextResult before each pay click and handed back to the screen by paySdk, and
 * the sticky tags the screen posts are read with stickyTags.
 */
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

	/**
	 * key is "orderId" for an order in use or "rentId" for a rental; type picks what is being
	 * paid.
	 */
	private static OrderPayActivity open(String amount, String key, String id, int type) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderPayActivity.class).putExtra("amount", amount)
				.putExtra(key, id).putExtra("type", type);
		return Robolectric.buildActivity(OrderPayActivity.class, i).setup().get();
	}

	@Test
	public void settleOrderInUseFromBalanceOnlyWhenItIsEnough() throws Exception {
		// A balance of 1 against a fee of 2.5, so tv_enough shows and the first pay must fail,
		// leaving balance and order unchanged.
		String[] order = orderToSettle("1", "2.5");
		OrderPayActivity pay = open("2.50", "orderId", order[1], 0);
		assertEquals(View.VISIBLE, pay.findViewById(R.id.tv_enough).getVisibility());

		pay.findViewById(R.id.btn_pay).performClick();
		waitToast("余额不足");
		assertFalse(pay.isFinishing());
		assertEquals("1.00", UserInfoBean.getInstance().getAccount());
		assertEquals("payable", ReplacementServer.orderState(order[1]));

		// Topping up 10 makes the balance 11; paying 2.5 leaves 8.5 in the app and on the server.
		call("center/addmoney", "amount", "10");
		pay.findViewById(R.id.btn_pay).performClick();
		waitFor(pay::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("8.5", UserInfoBean.getInstance().getAccount());
		assertEquals(8.5, ReplacementServer.balance(order[0]), 0.001);
		assertEquals("done", ReplacementServer.orderState(order[1]));
		assertEquals("2", stickyTags().orderUsing);
	}

	/** By the hour (type 0): homepage/prorderindivalstall, then 我的订单; by the month (type 1): homepage/monthrent, 3 whole days at 12. */
	@Test
	public void rentByTheHourOrTheMonthFromBalance() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		// An hourly rent at 5 running from an hour ago to an hour ahead, and a monthly rent at 12
		// lasting three days and twelve hours.
		String[] rents = {rent(1, "5", now - 3600, now + 3600), rent(2, "12", now, now + 3 * 86400 + 12 * 3600)};
		String[] amounts = {"30", "36"}, left = {"20.0", "14.0"};
		for (int type = 0; type < 2; type++) {
			// A new payer with 50 each round, so the amounts leave 50 - 30 = 20 and 50 - 36 = 14.
			String payer = account("50");
			OrderPayActivity pay = open(amounts[type], "rentId", rents[type], type);
			assertEquals(View.GONE, pay.findViewById(R.id.tv_enough).getVisibility());

			pay.findViewById(R.id.btn_pay).performClick();
			waitFor(pay::isFinishing);
			assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
			// Only the hourly rental goes on to MyOrderActivity; the monthly one just finishes.
			if (type == 0) {
				started(pay, MyOrderActivity.class);
			} else {
				assertNull(shadowOf(pay).getNextStartedActivity());
			}
			// The rent tag carries type + 1: "1" for hourly, "2" for monthly.
			assertEquals(String.valueOf(type + 1), stickyTags().rentPayFinish);
			assertEquals(left[type], UserInfoBean.getInstance().getAccount());
			assertEquals(Double.parseDouble(left[type]), ReplacementServer.balance(payer), 0.001);
		}
	}

	@Test
	public void payThroughTheSdkChargesInFenAndShowsEachAnswer() throws Exception {
		String orderId = orderToSettle("0", "2.5")[1];
		OrderPayActivity pay = open("2.50", "orderId", orderId, 0);
		pay.findViewById(R.id.rl_alipay).performClick();

		// Each pair is an SDK answer and the toast it must give; each one leaves the screen open
		// and the order payable, so the loop can pay again.
		String[][] answers = {{null, "支付失败,请稍后再试"}, {"cancel", "您取消了付款"}, {"invalid", "请检查支付插件是否安装"}};
		for (String[] answer : answers) {
			WXPayEntryActivity.nextResult = answer[0];
			pay.findViewById(R.id.btn_pay).performClick();
			JSONObject charge = paySdk(pay);
			// The charge amount is in fen: 2.50 × 100 = 250.
			assertEquals(250, charge.getInt("amount"));
			assertEquals("alipay", charge.getString("channel"));
			assertEquals(answer[1], ShadowToast.getTextOfLatestToast());
			assertFalse(pay.isFinishing());
			assertEquals("payable", ReplacementServer.orderState(orderId));
		}

		WXPayEntryActivity.nextResult = "success";
		pay.findViewById(R.id.btn_pay).performClick();
		paySdk(pay);
		assertTrue(pay.isFinishing());
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2", stickyTags().orderUsing);
	}
}
