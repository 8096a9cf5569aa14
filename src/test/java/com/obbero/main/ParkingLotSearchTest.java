/*
 * Runs the lot search screen twice: once with no location, where a search only brings up a toast,
 * and once through gpsFixUntil, where a name search fills the list and a tap opens the lot. A
 * search with no match then empties the list and shows the tip. The same screen and list are
 * reused for both searches, so the second one starts from the first one's rows.
 */
package com.obbero.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbero.KeepCoolProject.R;
import com.obbero.keepcool.main.CarportInfoActivity;
import com.obbero.keepcool.main.ParkingLotSearchActivity;
import com.obbero.keepcool.model.ParkingLotBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Searching the lots by name near the GPS fix, and opening one. */
public class ParkingLotSearchTest extends MainTestBase {

	@Test
	public void searchLotsByNameAndOpenOne() throws Exception {
		newUserLoggedIn();
		// no location fix (no signal) on a new screen: the search says so
		ParkingLotSearchActivity unfixed = Robolectric.buildActivity(ParkingLotSearchActivity.class).setup().get();
		((EditText) unfixed.findViewById(R.id.et_search_name)).setText("广场");
		unfixed.findViewById(R.id.tv_search).performClick();
		// Up to 100 rounds, each sleeping 50 ms and running the main looper 200 ms ahead, so the
		// wait ends after about 5 s at most (20 s of looper time) or as soon as any toast appears;
		// with no toast the next assert compares against null and fails.
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());

		final ParkingLotSearchActivity search = Robolectric.buildActivity(ParkingLotSearchActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) search.findViewById(R.id.lv_parking_search)).getRefreshableView();
		// The pull-to-refresh list adds header and footer views to the adapter, so data rows are
		// the adapter count minus this; e.g. 2 loading views plus 2 lots gives a count of 4.
		final int extra = list.getHeaderViewsCount() + list.getFooterViewsCount();

		((EditText) search.findViewById(R.id.et_search_name)).setText("广场");
		search.findViewById(R.id.tv_search).performClick();
		// The second search waits for location and reply together; a count above extra means at
		// least one lot row arrived.
		gpsFixUntil(() -> list.getAdapter().getCount() > extra);
		assertEquals(2, list.getAdapter().getCount() - extra);
		View first = row(list, 0);
		assertEquals("洪山广场停车场", text(first, R.id.tv_carport_name));
		assertEquals("广场", text(first, R.id.tv_search_name));
		assertEquals(View.GONE, search.findViewById(R.id.tv_tip).getVisibility());

		// Adapter positions count the headers, so the first lot sits at getHeaderViewsCount(), not
		// 0.
		list.performItemClick(first, list.getHeaderViewsCount(), 0);
		Intent lot = started(search, CarportInfoActivity.class);
		assertEquals("33", lot.<ParkingLotBean.ParkingLotDetailBean>getParcelableExtra("parkinfo").getPark_id());

		// nothing found: the list empties and the tip shows
		((EditText) search.findViewById(R.id.et_search_name)).setText("机场");
		search.findViewById(R.id.tv_search).performClick();
		// Back to only headers and footers: the earlier two rows were cleared, not kept.
		gpsFixUntil(() -> list.getAdapter().getCount() == extra);
		assertEquals(View.VISIBLE, search.findViewById(R.id.tv_tip).getVisibility());
	}
}
