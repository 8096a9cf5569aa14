package com.obbero.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.obbero.AppTestBase;
import com.obbero.KeepCoolProject.wxapi.WXPayEntryActivity;
import com.obbero.keepcool.model.UserInfoBean;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

import server.ReplacementServer;

/**
 * Set-up for the payment and wallet tests: fresh accounts, carports for rent and orders made
 * through the replacement server's endpoints, the session saved as LoginActivity saves it, and the
 * payment stand-in run on the charge a screen sends it.
 */
public abstract class PayTestBase extends AppTestBase {

	private static int next = new Random().nextInt(1000000);

	/** A user of the replacement server: phone, uid and the token of its last login. */
	static class Account {
		String phone, uid, token;
	}

	/** The sticky EventBus tags that the pay screens post. */
	static class Tags {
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
		WXPayEntryActivity.nextResult = null;
	}

	/** One call to the replacement server, as the app sends it (form POST). */
	static JSONObject post(String action, String... keyValues) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.host.example/index.php?r=default/" + action).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0; ) {
			body.write(b, 0, n);
		}
		in.close();
		return new JSONObject(body.toString("UTF-8"));
	}

	/** A call that must succeed, made as the account. */
	static JSONObject call(Account a, String action, String... keyValues) throws Exception {
		String[] kv = new String[keyValues.length + 4];
		System.arraycopy(new String[]{"uid", a.uid, "token", a.token}, 0, kv, 0, 4);
		System.arraycopy(keyValues, 0, kv, 4, keyValues.length);
		JSONObject r = post(action, kv);
		assertEquals(action + ": " + r, 1, r.getInt("state"));
		return r;
	}

	/** Registers a new user, logs it in and tops its balance up to the given amount. */
	static Account account(String balance) throws Exception {
		Account a = new Account();
		a.phone = String.valueOf(13600000000L + next++ % 100000000);
		String code = post("login/sendcode", "telephone", a.phone, "type", "1").getString("code");
		post("login/register", "telephone", a.phone, "code", code, "password", "123456", "repassword", "123456");
		JSONObject login = post("login/login", "telephone", a.phone, "password", "123456");
		a.uid = login.getString("uid");
		a.token = login.getString("token");
		if (Double.parseDouble(balance) > 0) {
			call(a, "center/addmoney", "amount", balance);
		}
		return a;
	}

	/** Logs the account in again and saves the session as LoginActivity does. */
	static void signIn(Account a) throws Exception {
		logIn(a.phone);
		a.token = UserInfoBean.getInstance().getToken();
	}

	/** A new approved carport of the owner put up for rent (type 1 by the hour, 2 by the month); its rent_id. */
	static String rent(Account owner, int type, String price, long start, long end) throws Exception {
		String stall = call(owner, "stall/addstall", "lock_id", "PAY:" + owner.phone, "address", "支付小区 1栋", "num", "P-" + type,
				"name", "支付车位").getString("individual_stall_id");
		call(owner, "stall/checkinformation", "stall_id", stall);
		return call(owner, "homepage/rentdetail", "individual_stall_id", stall, "type", String.valueOf(type), "price", price,
				"start_time", String.valueOf(start), "end_time", String.valueOf(end), "pics", "").getString("rent_id");
	}

	/** An order of the payer on an hourly rental of the price, parked and stopped: waiting for one hour's fee. */
	static String orderToSettle(Account payer, String price) throws Exception {
		long now = System.currentTimeMillis() / 1000;
		String rentId = rent(account("0"), 1, price, now - 3600, now + 3600);
		String orderId = call(payer, "homepage/prorderindivalstall", "rent_id", rentId).getString("order_id");
		call(payer, "homepage/orderstart", "order_id", orderId);
		call(payer, "homepage/orderstop", "order_id", orderId);
		assertEquals("payable", ReplacementServer.orderState(orderId));
		return orderId;
	}

	/** The sticky tags posted so far. */
	static Tags stickyTags() {
		Tags t = new Tags();
		EventBus.getDefault().registerSticky(t);
		shadowOf(Looper.getMainLooper()).idle();
		return t;
	}

	/** Waits for the screen to start the payment screen, runs the stand-in on that charge and hands its answer back. */
	static JSONObject paySdk(Activity screen) throws Exception {
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		waitFor(() -> (started[0] = shadowOf(screen).getNextStartedActivityForResult()) != null);
		Intent charge = started[0].intent;
		assertEquals(WXPayEntryActivity.class.getName(), charge.getComponent().getClassName());
		Activity sdk = Robolectric.buildActivity(WXPayEntryActivity.class, charge).setup().get();
		shadowOf(screen).receiveResult(charge, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
		// the extra Ping++'s payment screen reads, as PingPayUtil puts it
		return new JSONObject(charge.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"));
	}
}
