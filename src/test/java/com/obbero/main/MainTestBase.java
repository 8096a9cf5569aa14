/*
 * Base for the tab 0 tests. It looks up lots through the server's homepage/index listing at one
 * fixed point and keeps track of the users each test creates. newUserLoggedIn records every phone,
 * and the @After step logs each one in again and cancels its open order. openLot and row let the
 * main looper run until server replies and list layout are done before they hand views back.
 */
package com.obbero.main;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.obbero.AppTestBase;
import com.obbero.KeepCoolProject.R;
import com.obbero.keepcool.main.CarportInfoActivity;
import com.obbero.keepcool.model.ParkingLotBean;
import com.obbero.utils.GsonUtil;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Steps the tab 0 tests share. Each test books as new users of its own and cancels their bookings
 * after it, since the server keeps its state for the whole run.
 */
public abstract class MainTestBase extends AppTestBase {

	/** A GPS fix in Wuhan; 中南路停车场 is the nearest lot. */
	static final double LAT = 30.5380, LON = 114.3300;

	/** Phones of the users the test made. */
	final List<String> users = new ArrayList<String>();

	/** A new user, signed in; its booking is cancelled after the test. Returns the phone. */
	String newUserLoggedIn() throws Exception {
		String phone = newUser();
		users.add(phone);
		logIn(phone);
		return phone;
	}

	@After
	public void cancelBookings() throws Exception {
		for (String phone : users) {
			// homepage/orderform answers for the logged-in user, so each user is logged in before
			// their order is read. The last user stays logged in afterwards.
			logIn(phone);
			JSONObject form = call("homepage/orderform");
			// With no list key the user has no order to cancel.
			if (form.has("list")) {
				call("homepage/individual_stall_del", "order_id", form.getJSONObject("list").getString("orderform_id"));
			}
		}
	}

	/** Gives GPS fixes at LAT, LON until the condition holds. */
	static void gpsFixUntil(Callable<Boolean> condition) throws Exception {
		gpsFixes(LAT, LON, null, condition);
	}

	/** A list's row as it shows on screen. */
	static View row(ListView list, int position) {
		idle();
		// getChildAt counts only visible children, headers included. With one header, position 0
		// and the first visible position 0, this reads child 1; a row scrolled off screen gives
		// null.
		return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
	}

	static List<ParkingLotBean.ParkingLotDetailBean> lots() throws Exception {
		// Asks the server every time, so free counts include the current bookings.
		return GsonUtil.GsonToBean(post("homepage/index", "longitude", "" + LON, "latitude", "" + LAT).toString(),
				ParkingLotBean.class).getList();
	}

	/** A lot as homepage/index lists it. */
	static ParkingLotBean.ParkingLotDetailBean lot(String parkId) throws Exception {
		for (ParkingLotBean.ParkingLotDetailBean lot : lots()) {
			if (lot.getPark_id().equals(parkId)) {
				return lot;
			}
		}
		// A lot id the listing lacks fails the test right here.
		throw new AssertionError("no lot " + parkId);
	}

	/** A lot's details as the map's popup opens them, once the server's reply shows. */
	static CarportInfoActivity openLot(String parkId) throws Exception {
		final CarportInfoActivity info = open(new Intent(RuntimeEnvironment.getApplication(), CarportInfoActivity.class)
				.putExtra("parkinfo", lot(parkId)));
		// The address stays empty until the details reply fills it.
		waitFor(() -> text(info, R.id.tv_carport_address).length() > 0);
		return info;
	}
}
