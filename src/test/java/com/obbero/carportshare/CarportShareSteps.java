package com.obbero.carportshare;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbero.AppTestBase;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Steps shared by the tab 1 (shared carports) tests: GPS fixes, pulls on a pull-to-refresh list,
 * its rows and the popup on screen.
 */
public abstract class CarportShareSteps extends AppTestBase {

	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	/**
	 * Builds and starts a screen that is destroyed when the test ends: a screen left alive would
	 * keep its location client, whose late answer (and the reply it asks for) would reach the next
	 * test's main looper.
	 */
	<T extends Activity> ActivityController<T> screen(Class<T> activity, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(activity, intent).setup();
		screens.add(screen);
		return screen;
	}

	@After
	public void destroyScreens() {
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
		idle();
	}

	/**
	 * Gives GPS fixes by the 水果湖, as a receiver with satellites in view does, to the location
	 * clients listening, until the condition holds. AMap's client answers with whichever comes
	 * first, GPS or its network location, which fails here (or gives its cached last location). Under
	 * Robolectric two things of AMap's decide that: it hands on no GPS fix before
	 * SystemClock.elapsedRealtime() passes its interval (2 s), which a device's clock long has but
	 * Robolectric's starts near 0 in each test; and its network location runs for about half a
	 * second of real time on the looper its GPS listener asked for fixes on, so that a fix the
	 * LocationManager shadow posts there waits behind it. So the clock is first moved past 2 s, and
	 * each fix is handed to the listeners at once.
	 */
	static void locate(Callable<Boolean> until) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		if (SystemClock.elapsedRealtime() < 2000) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000 - SystemClock.elapsedRealtime()));
		}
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
			for (LocationListener listener : shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER)) {
				listener.onLocationChanged(fix);
			}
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

	/** The window of a popup on the screen that holds the view, also when another popup showed after it; or null. */
	static View popupWindowWith(Activity screen, int viewId) {
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews()) {
			View view = window.findViewById(viewId);
			if (view != null && view.isShown()) {
				return window;
			}
		}
		return null;
	}
}
