/*
 * Drives the first-run guide with real touch input rather than setCurrentItem, so the ViewPager's
 * own drag and fling handling decides each page change. swipeLeft sends a down, eight moves and an
 * up on the main looper's fake clock, then draws frames until the settle animation ends. The test
 * checks that reaching page 1 leaves the guide open with nothing started, and that reaching the
 * last page finishes it and starts MainActivity.
 */
package com.obbero.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.obbero.AppTestBase;
import com.obbero.KeepCoolProject.MainActivity;
import com.obbero.KeepCoolProject.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The first-run guide's three pages; the launcher's choice is in StartAppTest. */
public class GuidePageActivityTest extends AppTestBase {

	@Test
	public void swipingToTheLastPageOpensMainActivity() {
		GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().visible().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
		// Three pages means two swipes reach the last one, index 2.
		assertEquals(3, pager.getAdapter().getCount());

		swipeLeft(pager);
		assertEquals(1, pager.getCurrentItem());
		assertFalse(guide.isFinishing());
		// Nothing may start on a middle page; this catches a guide that leaves on any page change.
		assertNull(shadowOf(guide).getNextStartedActivity());

		swipeLeft(pager);
		assertEquals(2, pager.getCurrentItem());
		assertTrue(guide.isFinishing());
		started(guide, MainActivity.class);
	}

	/** A finger drawn from right to left across the pager, then frames drawn while the page settles. */
	private static void swipeLeft(ViewPager pager) {
		float y = pager.getHeight() / 2f;
		// The drag starts at 90% of the width, and each move steps 10% left. With a width of 1000
		// the moves run 800 down to 100, and the up lands at 900 - 800 = 100.
		float from = pager.getWidth() * 0.9f;
		long down = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 8; i++) {
			// Advancing the fake clock between moves gives each event a later time, so the pager
			// sees a real drag speed rather than all moves at one instant.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					from - i * pager.getWidth() * 0.1f, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
				from - pager.getWidth() * 0.8f, y, 0));
		// ViewPager advances its settle scroll from computeScroll while drawing. Without these
		// draws the current item could stay mid-scroll; 60 frames of 16 ms give it about one
		// second.
		Canvas screen = new Canvas(Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888));
		for (int frame = 0; frame < 60; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			pager.getRootView().draw(screen);
		}
	}
}
