/*
 * Tests CarportInfoActivity against the test server. Each lot is opened with its entry from the
 * homepage/index listing, as the map passes it, and the test waits for the details reply before
 * checking texts, the price WebView's URL and what the main button starts. The lot's statue picks
 * the button: lot 33 books any stall, and lot 34 navigates and lists its company stalls. The
 * offline test removes the active network, so the activity has only the parcelled lot to work
 * with.
 */
package com.obbero.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.obbero.KeepCoolProject.R;
import com.obbero.keepcool.main.CarportInfoActivity;
import com.obbero.keepcool.main.OrderInfoActivity;
import com.obbero.keepcool.mine.NavigationActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** A lot's details and price page; the main button by the lot's statue; company stalls. */
public class CarportInfoTest extends MainTestBase {

	@Test
	public void lotDetailsWithPricePage() throws Exception {
		newUserLoggedIn();
		CarportInfoActivity info = openLot("32");
		assertEquals("中南路停车场", text(info, R.id.tv_carport_name));
		assertEquals("武汉市武昌区中南路12号", text(info, R.id.tv_carport_address));
		// The free count is read from the listing at check time, because bookings by other tests
		// change it.
		assertEquals(lot("32").getAvailble() + "个", text(info, R.id.tv_empty_carport_count));
		assertEquals("3个", text(info, R.id.tv_total_carport_count));
		assertEquals("预约", text(info, R.id.btn_order_navigation));
		// Robolectric's WebView loads nothing, so the test reads the URL it was given and fetches
		// the price page itself.
		String price = shadowOf((WebView) info.findViewById(R.id.wv_price)).getLastLoadedUrl();
		assertTrue(price.endsWith("homepage/parkingprice&park_id=32"));
		assertTrue(new String(fetch(price), "UTF-8").contains("3元/小时"));
	}

	@Test
	public void theButtonGoesByStatueAndCompanyStallsAreListed() throws Exception {
		newUserLoggedIn();
		// statue 1 and type1 3: 预约 books any free stall of the lot
		CarportInfoActivity info = openLot("33");
		info.findViewById(R.id.btn_order_navigation).performClick();
		Intent order = started(info, OrderInfoActivity.class);
		assertEquals("33", order.getStringExtra("park_id"));
		assertEquals("0", order.getStringExtra("type"));
		// Type 0 with no stall_id: the booking screen is left to choose the stall.
		assertNull(order.getStringExtra("stall_id"));

		// statue 2: 导航, and the lot's free company stalls, each with its 预约
		// (on a touch screen, where the stall list could take focus and scroll the page to itself)
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		info = openLot("34");
		assertEquals("导航", text(info, R.id.btn_order_navigation));
		assertEquals(View.VISIBLE, info.findViewById(R.id.tv_company_carport).getVisibility());
		ListView stalls = (ListView) info.findViewById(R.id.lv_company_carport);
		View stall = row(stalls, 0);
		// the page stays at its top, the lot's name in view
		assertEquals(0, ((View) stalls.getParent().getParent()).getScrollY());
		stall.findViewById(R.id.btn_order).performClick();
		order = started(info, OrderInfoActivity.class);
		assertEquals("34", order.getStringExtra("park_id"));
		assertEquals("1", order.getStringExtra("type"));
		// Either stall 221 or 222, since the order of the rows is not fixed.
		assertTrue(order.getStringExtra("stall_id").matches("22[12]"));
	}

	@Test
	public void offlineTheButtonWaitsForTheDetailsOrNavigatesWithoutAPhoto() throws Exception {
		newUserLoggedIn();
		Intent bookable = new Intent(RuntimeEnvironment.getApplication(), CarportInfoActivity.class).putExtra("parkinfo", lot("33"));
		Intent navigable = new Intent(RuntimeEnvironment.getApplication(), CarportInfoActivity.class).putExtra("parkinfo", lot("34"));
		// Set before opening, so the activity finds no connection when it asks for details.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);

		// no details came: 预约 books nothing yet
		CarportInfoActivity info = open(bookable);
		assertEquals("请检查网络!", ShadowToast.getTextOfLatestToast());
		click(info, R.id.btn_order_navigation);
		// Without the details reply, the tap starts nothing.
		assertNull(shadowOf(info).getNextStartedActivity());

		// 导航 still leads to the lot, without its photo
		info = open(navigable);
		click(info, R.id.btn_order_navigation);
		Intent navi = started(info, NavigationActivity.class);
		assertEquals("30.479", navi.getStringExtra("lat"));
		// lat comes from the parcelled lot, while the photo would have come from the details reply
		// that never arrived.
		assertNull(navi.getStringExtra("carport_img"));
	}
}
