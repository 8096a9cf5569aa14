package com.obbero.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.obbero.AppTestBase;
import com.obbero.KeepCoolProject.R;
import com.obbero.http.ParserFactory;
import com.obbero.keepcool.model.UserInfoBean;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Random;

/** Each test registers its own users on the replacement server and logs one in as LoginActivity does. */
public abstract class MineTestBase extends AppTestBase {

	private static final Random RANDOM = new Random();

	static byte[] fetch(String url) throws Exception {
		return body(new URL(url).openConnection());
	}

	private static byte[] body(URLConnection c) throws Exception {
		byte[] b = new byte[c.getContentLength()];
		new DataInputStream(c.getInputStream()).readFully(b);
		return b;
	}

	/** Posts a form to an action of the replacement server, as the app does; returns the JSON reply. */
	static JSONObject api(String action, String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		URLConnection c = new URL("http://api.host.example/index.php?r=default/" + action).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.toString().getBytes("UTF-8"));
		return new JSONObject(new String(body(c), "UTF-8"));
	}

	/** Calls an action as the signed-in user. */
	static JSONObject call(String action, String... kv) throws Exception {
		String[] all = new String[kv.length + 4];
		System.arraycopy(new String[]{"uid", UserInfoBean.getInstance().getUid(), "token", UserInfoBean.getInstance().getToken()}, 0, all, 0, 4);
		System.arraycopy(kv, 0, all, 4, kv.length);
		return api(action, all);
	}

	/** Registers a new user with password 123456; returns the phone. */
	static String newUser() throws Exception {
		String phone = "135" + String.format("%08d", RANDOM.nextInt(100000000));
		String code = api("login/sendcode", "telephone", phone, "type", "1").getString("code");
		api("login/register", "telephone", phone, "code", code, "password", "123456", "repassword", "123456");
		return phone;
	}

	static JSONObject login(String phone) throws Exception {
		return api("login/login", "telephone", phone, "password", "123456");
	}

	/** Logs a user in and saves the session as LoginActivity does. */
	static void signIn(String phone) throws Exception {
		Bundle bundle = ParserFactory.parserLogin(login(phone).toString());
		bundle.putString("phone", phone);
		UserInfoBean.getInstance().setAccess(bundle);
	}

	/** A new owner, signed in, with an approved carport in 紫阳公寓 rented out by the hour; returns {owner, rent id, carport id}. */
	static String[] rentOut() throws Exception {
		String owner = newUser();
		signIn(owner);
		String stall = call("stall/addstall", "lock_id", "A4:C1:" + owner.replaceAll("^...(..)(..)(..)(..)$", "$1:$2:$3:$4"),
				"name", "测试车位", "num", "T-" + owner.substring(7), "address", "紫阳公寓 9栋").getString("individual_stall_id");
		call("stall/checkinformation", "stall_id", stall);
		long day = System.currentTimeMillis() / 1000 / 86400 * 86400;
		String rent = call("homepage/rentdetail", "individual_stall_id", stall, "type", "1", "price", "6",
				"start_time", String.valueOf(day), "end_time", String.valueOf(day + 86399)).getString("rent_id");
		return new String[]{owner, rent, stall};
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the wait dialog of the latest request is gone: its reply is in. */
	static void replied() throws Exception {
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Clicks "yes" in the confirm dialog on top. */
	static void confirm() {
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static View fragmentView(FragmentActivity a, Class<? extends Fragment> type) {
		idle();
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError(type.getSimpleName() + " not shown");
	}
}
