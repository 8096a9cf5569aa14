package com.obbero.KeepCoolProject;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.obbero.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** MainActivity's four tabs, each opening its own screen for a logged-in user. */
public class MainActivityTest extends AppTestBase {

	@Test
	public void eachTabOpensItsScreen() throws Exception {
		logIn("13900000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] tabs = { R.id.rl_lock_lease, R.id.rl_mycarport, R.id.rl_mine, R.id.rl_main };
		String[] screens = { "lockLeaseFragment", "myCarportFragment", "mineFragment", "mainFragment" };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			waitFor(() -> true);
			Fragment shown = main.getSupportFragmentManager().findFragmentByTag(screens[i]);
			assertTrue(screens[i], shown.isVisible() && main.findViewById(tabs[i]).isSelected());
		}
	}
}
