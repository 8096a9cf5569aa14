package com.obbero.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obbero.AppTestBase;
import com.obbero.KeepCoolProject.R;
import com.obbero.http.ParserFactory;
import com.obbero.http.UrlConfig;
import com.obbero.keepcool.main.CarportInfoActivity;
import com.obbero.keepcool.model.ParkingLotBean;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.utils.GsonUtil;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.ReplacementServer;

/**
 * Steps the tab 0 tests share. Each test books as new users of its own and cancels their bookings
 * after it, since the server keeps its state for the whole run.
 */
public abstract class MainTestBase extends AppTestBase {

	/** A GPS fix in Wuhan; 中南路停车场 is the nearest lot. */
	static final double LAT = 30.5380, LON = 114.3300;

	/** uid and token of the users the test made. */
	final List<String[]> users = new ArrayList<String[]>();

	static String post(String url, String... keyValues) throws Exception {
		FormBody.Builder form = new FormBody.Builder();
		for (int i = 0; i < keyValues.length; i += 2) {
			form.add(keyValues[i], keyValues[i + 1]);
		}
		return new OkHttpClient().newCall(new Request.Builder().url(url).post(form.build()).build()).execute().body().string();
	}

	/** Registers a new user and logs it in on the server; returns the login reply. */
	Bundle newUser() throws Exception {
		String phone = "1366" + (1000000 + new SecureRandom().nextInt(9000000));
		post(UrlConfig.SENDCODE, "telephone", phone, "type", "1");
		post(UrlConfig.REGISTER, "telephone", phone, "code", ReplacementServer.lastCode(phone), "password", "123456",
				"repassword", "123456");
		Bundle login = ParserFactory.parserLogin(post(UrlConfig.LOGIN, "telephone", phone, "password", "123456"));
		assertEquals(1, login.getInt("state"));
		login.putString("phone", phone);
		users.add(new String[]{login.getString("uid"), login.getString("token")});
		return login;
	}

	/** A new user whose session is saved as LoginActivity saves it. */
	Bundle newUserLoggedIn() throws Exception {
		Bundle login = newUser();
		UserInfoBean.getInstance().setAccess(login);
		return login;
	}

	@After
	public void cancelBookings() throws Exception {
		for (String[] user : users) {
			JSONObject form = new JSONObject(post(UrlConfig.HOMEPAGE_ORDERFORM, "uid", user[0], "token", user[1]));
			if (form.has("list")) {
				post(UrlConfig.HOMEPAGE_INDIVIDUAL_STALL_DELL, "uid", user[0], "token", user[1], "order_id",
						form.getJSONObject("list").getString("orderform_id"));
			}
		}
	}

	/**
	 * Gives GPS fixes until the condition holds. AMap's location client needs both its clock (the
	 * looper's) and real time to pass, so both move, at about the same pace.
	 */
	static void gpsFixUntil(Callable<Boolean> condition) throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no location reached the screen");
			}
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(LAT);
			fix.setLongitude(LON);
			fix.setAccuracy(5);
			fix.setTime(System.currentTimeMillis());
			shadowOf(lm).simulateLocation(fix);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(100);
		}
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws Exception {
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/** The screen an activity started last, which must be the given one. */
	static Intent started(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
		return intent;
	}

	/** A list's row as it shows on screen. */
	static View row(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	static List<ParkingLotBean.ParkingLotDetailBean> lots() throws Exception {
		return GsonUtil.GsonToBean(post(UrlConfig.INDEX, "longitude", "" + LON, "latitude", "" + LAT), ParkingLotBean.class).getList();
	}

	/** A lot as homepage/index lists it. */
	static ParkingLotBean.ParkingLotDetailBean lot(String parkId) throws Exception {
		for (ParkingLotBean.ParkingLotDetailBean lot : lots()) {
			if (lot.getPark_id().equals(parkId)) {
				return lot;
			}
		}
		throw new AssertionError("no lot " + parkId);
	}

	/** A lot's details as the map's popup opens them, once the server's reply shows. */
	static CarportInfoActivity openLot(String parkId) throws Exception {
		final CarportInfoActivity info = open(new Intent(RuntimeEnvironment.getApplication(), CarportInfoActivity.class)
				.putExtra("parkinfo", lot(parkId)));
		waitFor(() -> text(info, R.id.tv_carport_address).length() > 0);
		return info;
	}
}
