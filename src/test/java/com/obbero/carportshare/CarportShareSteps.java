/*
 * Base class for the tab 1 tests. Every screen built through screen() is kept and destroyed after
 * each test. Location steps all use one fixed coordinate through gpsFixes. The row helpers index
 * pull-to-refresh lists past their header, and popups are found either as the latest PopupWindow
 * or by scanning the views of a screen's window manager.
 */
package com.obbero.carportshare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Steps shared by the tab 1 (shared carports) tests: GPS fixes, pulls on a pull-to-refresh list,
 * its rows and the popup on screen.
 */
public abstract class CarportShareSteps extends AppTestBase {

	/**
	 * JUnit makes a new instance for each test, so this list holds only the current test's
	 * screens.
	 */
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
			// The lifecycle runs in order, pause then stop then destroy, and idle then runs work
			// those steps posted while this test still owns the looper.
			screen.pause().stop().destroy();
		}
		idle();
	}

	/** Gives GPS fixes by the 水果湖 until the condition holds. */
	static void locate(Callable<Boolean> until) throws Exception {
		locate(null, until);
	}

	/** Takes the steps, if any, and waits until the condition holds, with GPS fixes by the 水果湖. */
	static void locate(Runnable steps, Callable<Boolean> until) throws Exception {
		// Every location step uses this one coordinate.
		gpsFixes(30.5510, 114.3500, steps, until);
	}

	/** Rows of a pull-to-refresh list (its header and footer left out). */
	static int rows(PullToRefreshListView list) {
		ListView view = list.getRefreshableView();
		// For example, 10 rows with one header and one footer give a count of 12, so this returns
		// 10.
		return view.getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
	}

	/** Taps a row of a pull-to-refresh list, counted from 0 as the user sees them. */
	static void tapRow(PullToRefreshListView list, int row) {
		ListView view = list.getRefreshableView();
		// With one header, the user's row 0 is adapter position 1.
		int position = row + view.getHeaderViewsCount();
		// A fresh row view comes from the adapter because the row may not be laid out. The
		// position is also passed as the id.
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
		// Only the most recent popup is checked, so an older popup that holds the view gives null,
		// which is the case popupWindowWith covers.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup != null && popup.isShowing() && popup.getContentView().findViewById(viewId) != null ? popup : null;
	}

	/** The window of a popup on the screen that holds the view, also when another popup showed after it; or null. */
	static View popupWindowWith(Activity screen, int viewId) {
		// Scans every view added to the screen's window manager, so popups shown earlier are found
		// too.
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews()) {
			View view = window.findViewById(viewId);
			// isShown needs the view and all its ancestors to be visible, which skips dismissed or
			// hidden windows.
			if (view != null && view.isShown()) {
				return window;
			}
		}
		return null;
	}
}
