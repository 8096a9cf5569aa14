/*
 * Follows navigation into NavigationActivity from three starts: a lot's details, a booked company
 * stall in MyOrderActivity, and an intent with empty coordinates. From there, the title bar opens
 * CarPortMapActivity. The map's lock-control button shows only when the navigation came from a
 * booked company stall, and its intent then carries that stall's lock address and bound phone. The
 * first two tests book as new users so MainTestBase cancels their orders.
 */
package com.obbero.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.obbero.KeepCoolProject.R;
import com.obbero.keepcool.main.CarportInfoActivity;
import com.obbero.keepcool.mine.CarPortMapActivity;
import com.obbero.keepcool.mine.MyOrderActivity;
import com.obbero.keepcool.mine.NavigationActivity;
import com.obbero.keepcool.mycarport.ParkingControlActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Navigation from the GPS fix to a lot or a booked stall, and the carport's map with its lock control. */
public class NavigationTest extends MainTestBase {

	@Test
	public void navigateToALotAndSeeItsMap() throws Exception {
		newUserLoggedIn();
		CarportInfoActivity info = openLot("34");
		info.findViewById(R.id.btn_order_navigation).performClick();
		Intent intent = started(info, NavigationActivity.class);
		// The coordinates travel as strings, and comparing them as one list shows both in a
		// failure.
		assertEquals(Arrays.asList("30.479", "114.405"), Arrays.asList(intent.getStringExtra("lat"), intent.getStringExtra("lon")));
		final NavigationActivity navi = open(intent);
		// Shown as soon as the screen opens, before any fix arrives.
		assertEquals("正在为您定位和计算路径,请稍后...", ShadowToast.getTextOfLatestToast());

		// the route is planned from the GPS fix, and guidance starts
		gpsFixUntil(() -> navi.findViewById(R.id.btn_start_navigation).getVisibility() == View.GONE);

		// the title's right button: the lot's picture, no lock control from a lot's details
		navi.findViewById(R.id.rl_right).performClick();
		CarPortMapActivity map = open(started(navi, CarPortMapActivity.class));
		// With no lock data, the map page shows the lot's picture.
		assertEquals("http://api.host.example/Uploads/seed/lot34.png", shadowOf((WebView) map.findViewById(R.id.wv)).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, map.findViewById(R.id.btn_control_carlock).getVisibility());
	}

	@Test
	public void fromABookedCompanyStallTheMapOpensItsLockControl() throws Exception {
		newUserLoggedIn();
		// Booked through the server rather than the screens: company stall 201 of lot 32.
		call("homepage/prcompanystall", "park_id", "32", "license", "鄂A00001", "company_stall_id", "201");
		final MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		// The state text appears once the order list has loaded.
		waitFor(() -> orders.findViewById(R.id.tv_state).getVisibility() == View.VISIBLE);
		orders.findViewById(R.id.tv_state).performClick();
		Intent intent = started(orders, NavigationActivity.class);
		// These are the booked stall's coordinates taken from the order.
		assertEquals(Arrays.asList("30.5384", "114.3352"), Arrays.asList(intent.getStringExtra("lat"), intent.getStringExtra("lon")));

		NavigationActivity navi = open(intent);
		navi.findViewById(R.id.rl_right).performClick();
		CarPortMapActivity map = open(started(navi, CarPortMapActivity.class));
		assertEquals(View.VISIBLE, map.findViewById(R.id.btn_control_carlock).getVisibility());
		map.findViewById(R.id.btn_control_carlock).performClick();
		Intent control = started(map, ParkingControlActivity.class);
		// The lock address and bound phone come from the server's record of stall 201.
		assertEquals(Arrays.asList("A4:C1:38:00:02:01", "13700000001"),
				Arrays.asList(control.getStringExtra("stall_lock"), control.getStringExtra("bind_phone")));
	}

	@Test
	public void badCoordinatesGiveTheMessageAndNoLockDataNoControl() throws Exception {
		NavigationActivity navi = open(new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class)
				.putExtra("lat", "").putExtra("lon", ""));
		assertEquals("对不起,位置信息有误，不能为您导航", ShadowToast.getTextOfLatestToast());
		int[] fixes = {0};
		// fixes[0]++ compares the old value, so the condition first holds on the 11th check. Fixes
		// keep coming that long, and the start button must still be showing afterwards.
		gpsFixUntil(() -> fixes[0]++ == 10);
		assertEquals(View.VISIBLE, navi.findViewById(R.id.btn_start_navigation).getVisibility());

		navi.findViewById(R.id.rl_right).performClick();
		CarPortMapActivity map = open(started(navi, CarPortMapActivity.class));
		assertEquals(View.INVISIBLE, map.findViewById(R.id.btn_control_carlock).getVisibility());
	}
}
