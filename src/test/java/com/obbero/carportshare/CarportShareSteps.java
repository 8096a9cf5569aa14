package com.obbero.carportshare;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbero.AppTestBase;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Steps shared by the tab 1 (shared carports) tests: GPS fixes, pulls on a pull-to-refresh list,
 * its rows and the popup on screen.
 */
public abstract class CarportShareSteps extends AppTestBase {

	/**
	 * Gives GPS fixes by the 水果湖, as a receiver with satellites in view does, to whatever asks for
	 * them, until the condition holds (the location client answers with whichever comes first, GPS
	 * or its network location, which fails here).
	 */
	static void locate(Callable<Boolean> until) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(30.5510);
			fix.setLongitude(114.3500);
			fix.setAltitude(25);
			fix.setAccuracy(5);
			Bundle extras = new Bundle();
			extras.putInt("satellites", 9);
			fix.setExtras(extras);
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(manager).simulateLocation(fix);
			shadowOf(Looper.getMainLooper()).idle();
			if (until.call()) {
				return;
			}
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		throw new AssertionError("nothing came of the GPS fixes");
	}

	/** Rows of a pull-to-refresh list (its header and footer left out). */
	static int rows(PullToRefreshListView list) {
		ListView view = list.getRefreshableView();
		return view.getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
	}

	/** Taps a row of a pull-to-refresh list, counted from 0 as the user sees them. */
	static void tapRow(PullToRefreshListView list, int row) {
		ListView view = list.getRefreshableView();
		int position = row + view.getHeaderViewsCount();
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
	}

	/** A text of a row of a pull-to-refresh list, counted from 0 as the user sees them. */
	static String rowText(PullToRefreshListView list, int row, int textId) {
		ListView view = list.getRefreshableView();
		int position = row + view.getHeaderViewsCount();
		return ((TextView) view.getAdapter().getView(position, null, view).findViewById(textId)).getText().toString();
	}

	/** The popup on screen that holds the view, or null. */
	static PopupWindow popupWith(int viewId) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup != null && popup.isShowing() && popup.getContentView().findViewById(viewId) != null ? popup : null;
	}
}
