/*
 * Shared setup for the payment tests: new accounts with a given balance, rents and orders made
 * through the server endpoints, and access to what the pay screens send out. stickyTags registers
 * a Tags subscriber to collect the sticky tags the pay screens posted, and paySdk runs
 * WXPayEntryActivity on the intent a screen started and passes its result back.
 * WXPayEntryActivity.nextResult is static and cleared before every test, so each test sets the
 * answer it expects.
 */
package com.obbero.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obbero.AppTestBase;
import com.obbero.KeepCoolProject.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import server.ReplacementServer;

/**
 * Set-up for the payment and wallet tests: fresh accounts, carports for rent and orders made
 * through the replacement server's endpoints, the session saved as LoginActivity saves it, and the
 * payment stand-in run on the charge a screen sends it.
 */
public abstract class PayTestBase extends AppTestBase {

	/** The sticky EventBus tags that the pay screens post. */
	static class Tags {
		/**
		 * Each field stays null until a sticky event with its tag is delivered.
		 */
		String orderUsing, rentPayFinish;

		@Subscriber(tag = "tag_order_using")
		void orderUsing(String s) {
			orderUsing = s;
		}

		@Subscriber(tag = "tag_rent_pay_finish")
		void rentPayFinish(String s) {
			rentPayFinish = s;
		}
	}

	@Before
	public void unpaidByDefault() {
		// The static answer would otherwise carry over from the previous test.
		WXPayEntryActivity.nextResult = null;
	}

	/** A new user, signed in, with the balance topped up to the given amount; returns the phone. */
	static String account(String balance) throws Exception {
		String phone = newUser();
		logIn(phone);
		// A balance of "0" skips the top-up; after a top-up the user signs in again so the saved
		// session is read after the balance changed.
		if (Double.parseDouble(balance) > 0) {
			call("center/addmoney", "amount", balance);
			logIn(phone);
		}
		return phone;
	}

	/** A new owner's approved carport put up for rent (type 1 by the hour, 2 by the month); its rent_id. The owner stays signed in. */
	static String rent(int type, String price, long start, long end) throws Exception {
		String owner = account("0");
		// "PAY:" plus the owner's phone keeps each lock id unique; no pictures are sent with the
		// rent.
		String stall = call("stall/addstall", "lock_id", "PAY:" + owner, "address", "支付小区 1栋", "num", "P-" + type,
				"name", "支付车位").getString("individual_stall_id");
		call("stall/checkinformation", "stall_id", stall);
		return call("homepage/rentdetail", "individual_stall_id", stall, "type", String.valueOf(type), "price", price,
				"start_time", String.valueOf(start), "end_time", String.valueOf(end), "pics", "").getString("rent_id");
	}

	/** A new payer, signed in with the balance, whose order on an hourly rental of the price is parked and stopped: waiting for one hour's fee. Returns {phone, order id}. */
	static String[] orderToSettle(String balance, String price) throws Exception {
		// The rent runs from an hour ago to an hour ahead, so the order can start now; starting
		// and stopping it right away leaves it payable for one hour's fee.
		long now = System.currentTimeMillis() / 1000;
		String rentId = rent(1, price, now - 3600, now + 3600);
		String payer = account(balance);
		String orderId = call("homepage/prorderindivalstall", "rent_id", rentId).getString("order_id");
		call("homepage/orderstart", "order_id", orderId);
		call("homepage/orderstop", "order_id", orderId);
		assertEquals("payable", ReplacementServer.orderState(orderId));
		return new String[]{payer, orderId};
	}

	/** The sticky tags posted so far. */
	static Tags stickyTags() {
		Tags t = new Tags();
		// Registering for sticky events delivers the tags already posted; idle lets that delivery
		// run before the fields are read.
		EventBus.getDefault().registerSticky(t);
		idle();
		return t;
	}

	/** Waits for the screen to start the payment screen, runs the stand-in on that charge and hands its answer back. */
	static JSONObject paySdk(Activity screen) throws Exception {
		// A one-element array lets the lambda store the intent it finds.
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		waitFor(() -> (started[0] = shadowOf(screen).getNextStartedActivityForResult()) != null);
		Intent charge = started[0].intent;
		assertEquals(WXPayEntryActivity.class.getName(), charge.getComponent().getClassName());
		Activity sdk = Robolectric.buildActivity(WXPayEntryActivity.class, charge).setup().get();
		// Hands the payment screen's result code and intent back to the paying screen as its
		// activity result, as the platform does on return.
		shadowOf(screen).receiveResult(charge, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
		// the extra Ping++'s payment screen reads, as PingPayUtil puts it
		return new JSONObject(charge.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"));
	}
}
