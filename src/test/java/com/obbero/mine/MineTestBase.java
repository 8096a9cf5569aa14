/*
 * Shared setup and lookups for the mine tests, built on AppTestBase's server calls and waits.
 * rentOut makes one owner's carport bookable by the hour in the current day and leaves that owner
 * signed in; the view helpers run the main looper before reading fragments, so pending fragment
 * transactions are in place first. replied, next and shown read Robolectric shadows: the latest
 * dialog, the next started intent and visibility.
 */
package com.obbero.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.obbero.AppTestBase;

import org.robolectric.shadows.ShadowDialog;

/** Steps of the mine tests: a carport rented out by the hour, waiting for a reply, started intents and shown fragments. */
public abstract class MineTestBase extends AppTestBase {

	/** A new owner, signed in, with an approved carport (in no community of the shared-carport lists) rented out by the hour; returns {owner, rent id, carport id}. */
	static String[] rentOut() throws Exception {
		String owner = newUser();
		logIn(owner);
		// The regex needs exactly 11 characters and turns the last eight into pairs, e.g.
		// 13812345678 gives A4:C1:12:34:56:78, so each phone gets its own lock id; substring(7)
		// adds the last four digits to the stall number, "T-5678".
		String stall = call("stall/addstall", "lock_id", "A4:C1:" + owner.replaceAll("^...(..)(..)(..)(..)$", "$1:$2:$3:$4"),
				"name", "测试车位", "num", "T-" + owner.substring(7), "address", "测试路 9号").getString("individual_stall_id");
		// Approves the new carport so it can be put up for rent.
		call("stall/checkinformation", "stall_id", stall);
		// Rounds the current time in seconds down to midnight UTC; the rent runs to day + 86399,
		// the last second of that day.
		long day = System.currentTimeMillis() / 1000 / 86400 * 86400;
		String rent = call("homepage/rentdetail", "individual_stall_id", stall, "type", "1", "price", "6",
				"start_time", String.valueOf(day), "end_time", String.valueOf(day + 86399)).getString("rent_id");
		return new String[]{owner, rent, stall};
	}

	/** Waits until the wait dialog of the latest request is gone: its reply is in. */
	static void replied() throws Exception {
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}

	/**
	 * Returns the first fragment of the type, visible or not; the idle commits pending fragment
	 * transactions before the search.
	 */
	static View fragmentView(FragmentActivity a, Class<? extends Fragment> type) {
		idle();
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	/** The view of this id in the fragment now shown. */
	static View shownView(FragmentActivity a, int id) {
		idle();
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f.isVisible()) {
				return f.getView().findViewById(id);
			}
		}
		throw new AssertionError("no fragment shown");
	}
}
