/*
 * Runs MainActivity with the map view under native graphics, so marker icon bitmaps have real
 * pixels. After a pause and resume, GPS fixes at MainTestBase's point are fed until the fragment
 * pops up the nearest lot. The map is then zoomed out until every lot's marker is on screen, and
 * markers are matched to listed lots by latitude to prove one marker per lot with its statue's
 * icon. Marker taps are then checked logged out, on a full lot, on the own-location marker and on
 * a free lot. The second test covers the title bar: search needs login, and the right side shows
 * the order's state and opens MyOrderActivity only while the order is in use.
 */
package com.obbero.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.obbero.KeepCoolProject.MainActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.keepcool.main.CarportInfoActivity;
import com.obbero.keepcool.main.MainFragment;
import com.obbero.keepcool.main.ParkingLotSearchActivity;
import com.obbero.keepcool.mine.MyOrderActivity;
import com.obbero.keepcool.model.ParkingLotBean;
import com.obbero.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The lots near a GPS fix on tab 0's map, their markers and popup; the order in the title. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainFragmentTest extends MainTestBase {

	/** Marker icon colour (icon_reserve, icon_notreserve, icon_space, icon_not_space) by statue 1-4. */
	static final int[] ICON = {0xff43a047, 0xff1e88e5, 0xffe53935, 0xff757575};

	static PopupWindow popup() {
		// Robolectric records popups on the application, so this returns the newest one, shown or
		// dismissed, or null before the first.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void lotsNearTheFixShowAsMarkersWithPopup() throws Exception {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		MainFragment fragment = (MainFragment) main.getSupportFragmentManager().findFragmentByTag("mainFragment");
		// paused (another screen or a dialog over it) and resumed before the first fix
		screen.pause().resume();
		// If resuming had lost the location updates, this wait would never end.
		gpsFixUntil(() -> popup() != null);

		// the nearest lot pops up first
		View info = popup().getContentView();
		assertEquals("中南路停车场", text(info, R.id.tv_carport_name));
		// Two or three digits of metres: the fix is near the lot but not on it.
		assertTrue(text(info, R.id.tv_distance).matches("\\d{2,3}米"));
		assertEquals("地下", text(info, R.id.tv_carport_type));
		assertEquals("剩余约" + lot("32").getAvailble() + "个", text(info, R.id.tv_carport_count));

		// one marker a lot, its icon by the lot's statue
		for (int i = 0; i < 4; i++) {
			// Four zoom-out taps, each given two seconds of fake time, bring the farther lots'
			// markers onto the screen.
			main.findViewById(R.id.iv_zoomout).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
		Map<String, ParkingLotBean.ParkingLotDetailBean> lots = new HashMap<String, ParkingLotBean.ParkingLotDetailBean>();
		for (ParkingLotBean.ParkingLotDetailBean lot : lots()) {
			// Keyed by the listing's latitude string; each marker's double latitude must print the
			// same way, as "30.479" does.
			lots.put(lot.getLatitude(), lot);
		}
		Map<String, Marker> byStatue = new HashMap<String, Marker>();
		Marker here = null;
		for (Marker m : ((MapView) main.findViewById(R.id.mapView)).getMap().getMapScreenMarkers()) {
			// Lot markers have a title, and the one without a title marks the GPS fix.
			if (m.getTitle() != null) {
				// remove matches each lot at most once. A marker with an unlisted or repeated
				// latitude gets null here and the test fails.
				String statue = lots.remove(String.valueOf(m.getPosition().latitude)).getStatue();
				assertEquals(ICON[Integer.parseInt(statue) - 1], m.getIcons().get(0).getBitmap().getPixel(0, 0));
				byStatue.put(statue, m);
			} else {
				here = m;
			}
		}
		assertEquals(0, lots.size());
		// Every listed lot got a marker, and all four statues appear; byStatue keeps the last
		// marker seen for each.
		assertEquals(4, byStatue.size());

		// a marker tap asks for login; logged in, it shows that lot, or only a word when it is full;
		// the marker of where I am shows nothing
		Marker full = byStatue.get("3");
		// Still logged out, so the tap only starts LoginActivity.
		fragment.onMarkerClick(full);
		started(main, LoginActivity.class);
		newUserLoggedIn();
		popup().dismiss(); // a tap beside the popup closes it
		fragment.onMarkerClick(full);
		assertEquals("没有空余车位", ShadowToast.getTextOfLatestToast());
		// The popup was dismissed just before, so isShowing staying false proves the full lot did
		// not reopen it.
		assertFalse(popup().isShowing());
		fragment.onMarkerClick(here);
		assertFalse(popup().isShowing());
		fragment.onMarkerClick(byStatue.get("4"));
		assertTrue(popup().isShowing());
		info = popup().getContentView();
		info.findViewById(R.id.tv_detail).performClick();
		Intent detail = started(main, CarportInfoActivity.class);
		assertEquals("4", detail.<ParkingLotBean.ParkingLotDetailBean>getParcelableExtra("parkinfo").getStatue());
		// The details screen gets the tapped marker's lot, the same one the popup showed.
		assertEquals(text(info, R.id.tv_carport_name), detail.<ParkingLotBean.ParkingLotDetailBean>getParcelableExtra("parkinfo").getName());
	}

	@Test
	public void loggedInTheTitleShowsTheOrderAndOpensIt() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// logged out, the search bar asks for login; back logged in, the order is checked
		main.findViewById(R.id.tv_search_name).performClick();
		Intent login = started(main, LoginActivity.class);
		newUserLoggedIn();
		// Hands RESULT_OK back as if LoginActivity had returned, which makes the activity check
		// the order.
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
		waitFor(() -> "未使用".equals(text(main, R.id.tv_right)));
		main.findViewById(R.id.rl_right).performClick();
		// While the order reads 未使用, a tap on it starts nothing.
		assertNull(shadowOf(main).getNextStartedActivity());

		// A booking made through the server with an empty stall_id. The pause and resume make the
		// title fetch the order again.
		call("homepage/prparkstall", "park_id", "33", "license", "鄂A00001", "stall_id", "");
		controller.pause().resume();
		waitFor(() -> "正在使用".equals(text(main, R.id.tv_right)));
		main.findViewById(R.id.rl_right).performClick();
		started(main, MyOrderActivity.class);
		main.findViewById(R.id.tv_search_name).performClick();
		started(main, ParkingLotSearchActivity.class);
	}
}
