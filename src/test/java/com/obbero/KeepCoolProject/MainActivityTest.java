/*
 * Robolectric tests of MainActivity's bottom tabs, its key handling and how it treats late replies
 * and recreation. Tests that need a user call logIn before building the activity. Each test builds
 * its own activity and checks it through the fragment manager, view state, toasts or the HTTP
 * client's dispatcher. The reply test holds ReplacementServer's class lock while it builds and
 * tears down the screen, then drains the client's running calls before it looks at the title bar.
 */
package com.obbero.KeepCoolProject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.obbero.AppTestBase;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.keepcool.main.MainFragment;
import com.obbero.keepcool.mine.MineFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import okhttp3.OkHttpClient;
import server.ReplacementServer;

/** MainActivity's four tabs, each opening its own screen for a logged-in user. */
public class MainActivityTest extends AppTestBase {

	@Test
	public void eachTabOpensItsScreen() throws Exception {
		logIn("13900000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// tabs and screens are parallel arrays: the button at index i must show the fragment
		// tagged screens[i]. The order ends on rl_main, so the starting tab is left and then shown
		// again.
		int[] tabs = { R.id.rl_lock_lease, R.id.rl_mycarport, R.id.rl_mine, R.id.rl_main };
		String[] screens = { "lockLeaseFragment", "myCarportFragment", "mineFragment", "mainFragment" };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			waitFor(() -> true);
			Fragment shown = main.getSupportFragmentManager().findFragmentByTag(screens[i]);
			// The tag is the assertion message, so a failure names the tab whose fragment was
			// hidden or whose button was not selected.
			assertTrue(screens[i], shown.isVisible() && main.findViewById(tabs[i]).isSelected());
		}
	}

	@Test
	public void theBackKeyAsksBeforeExitingAndOtherKeysPassOn() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// dispatchKeyEvent returns false for a key the activity does not consume, so the volume
		// key passes on.
		assertFalse(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		// A first back press is consumed (true) and only shows a toast; the isFinishing check
		// below proves that this press does not close the activity.
		assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	@Test
	public void aReplyForATabTheUserLeftIsDropped() throws Exception {
		logIn(newUser());
		View title;
		synchronized (ReplacementServer.class) { // the server answers only once the user has left
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
			title = controller.get().findViewById(R.id.title_bar);
			controller.pause().stop().destroy();
		}
		// AnsynHttpRequest's client is a private static field, so it is read by reflection, and
		// get(null) works only because it is static.
		Field client = AnsynHttpRequest.class.getDeclaredField("client");
		client.setAccessible(true);
		// No running calls means the reply meant for the destroyed screen has come back before
		// anything is checked.
		waitFor(() -> ((OkHttpClient) client.get(null)).dispatcher().runningCallsCount() == 0);
		// Running the looper lets any callback posted by that reply happen; the title's right-hand
		// text must then not have been set by it.
		idle();
		assertNotEquals("未使用", text(title, R.id.tv_right));
	}

	@Test
	public void aRecreatedMainScreenKeepsOneOfEachTab() throws Exception {
		logIn("13900000001");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		click(controller.get(), R.id.rl_mine);
		// recreate destroys the activity and rebuilds it from saved state, so restored fragments
		// and newly added ones could both be present.
		controller.recreate();
		click(controller.get(), R.id.rl_mine);
		// Fragments are counted by type rather than looked up by tag, so a duplicate under any tag
		// is caught.
		int main = 0, mine = 0;
		for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
			main += f instanceof MainFragment ? 1 : 0;
			mine += f instanceof MineFragment ? 1 : 0;
		}
		assertEquals(1, main);
		assertEquals(1, mine);
	}
}
