package com.obbero.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obbero.AppTestBase;
import com.obbero.KeepCoolProject.R;
import com.obbero.http.ParserFactory;
import com.obbero.keepcool.model.UserInfoBean;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * Users of the "mine" jobs: each test registers its own users on the replacement server (its state
 * lives as long as the test run) and logs one in as LoginActivity does.
 */
public abstract class MineTestBase extends AppTestBase {

	static final String SERVER = "http://api.host.example/index.php?r=default/";
	private static final Random RANDOM = new Random();

	/** GET of a URL on the replacement server. */
	static byte[] fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		return read(c.getInputStream());
	}

	/** Posts a form to an action of the replacement server, as the app does; returns the reply. */
	static String post(String action, String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER + action).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		return new String(read(c.getInputStream()), "UTF-8");
	}

	static JSONObject api(String action, String... kv) throws Exception {
		return new JSONObject(post(action, kv));
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0; ) {
			out.write(b, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** Registers a new user with password 123456 and returns the phone. */
	static String newUser() throws Exception {
		String phone = "135" + String.format("%08d", RANDOM.nextInt(100000000));
		String code = api("login/sendcode", "telephone", phone, "type", "1").getString("code");
		api("login/register", "telephone", phone, "code", code, "password", "123456", "repassword", "123456");
		return phone;
	}

	/** Logs a user in on the server only; returns {uid, token}. */
	static String[] auth(String phone) throws Exception {
		JSONObject r = api("login/login", "telephone", phone, "password", "123456");
		return new String[]{"uid", r.getString("uid"), "token", r.getString("token")};
	}

	/** Logs a user in and saves the session as LoginActivity does. */
	static void signIn(String phone) throws Exception {
		Bundle bundle = ParserFactory.parserLogin(post("login/login", "telephone", phone, "password", "123456"));
		bundle.putString("phone", phone);
		UserInfoBean.getInstance().setAccess(bundle);
	}

	/** Calls an action as the signed-in user. */
	static JSONObject call(String action, String... kv) throws Exception {
		String[] all = new String[kv.length + 4];
		all[0] = "uid";
		all[1] = UserInfoBean.getInstance().getUid();
		all[2] = "token";
		all[3] = UserInfoBean.getInstance().getToken();
		System.arraycopy(kv, 0, all, 4, kv.length);
		return api(action, all);
	}

	/** A new owner's approved carport in 紫阳公寓, put up for rent by the hour; returns the owner's {phone, rent id}. */
	static String[] rentOut() throws Exception {
		String owner = newUser();
		String[] a = auth(owner);
		String stall = api("stall/addstall", a[0], a[1], a[2], a[3], "lock_id", "A4:C1:38:" + owner.substring(5, 7) + ":"
				+ owner.substring(7, 9) + ":" + owner.substring(9), "name", "测试车位", "num", "T-" + owner.substring(7),
				"address", "紫阳公寓 9栋", "type", "2", "user_name", "车主").getString("individual_stall_id");
		api("stall/checkinformation", a[0], a[1], a[2], a[3], "stall_id", stall);
		long day = System.currentTimeMillis() / 1000 / 86400 * 86400;
		String rent = api("homepage/rentdetail", a[0], a[1], a[2], a[3], "individual_stall_id", stall, "type", "1", "price", "6",
				"start_time", String.valueOf(day), "end_time", String.valueOf(day + 86399)).getString("rent_id");
		return new String[]{owner, rent, stall};
	}

	static void waitUntil(Callable<Boolean> condition) throws Exception {
		waitFor(condition);
	}

	/** Clicks the right ("yes") button of the dialog on top. */
	static void confirm() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btn_right).performClick();
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}
}
