/*
 * Covers the "mine" tab of MainActivity and the screens it opens, with the session and server data
 * set up through the MineTestBase helpers. Network loss is simulated by clearing the active
 * NetworkInfo on the Robolectric ConnectivityManager shadow and restoring the saved one
 * afterwards. mineTab and firstRow are the shared steps: one opens the tab on a new MainActivity,
 * the other blocks until a pull-to-refresh list has a data row. Several tests sign in as two users
 * in turn, because logIn switches the session that the next screen built reads.
 */
package com.obbero.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbero.KeepCoolProject.MainActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.keepcool.mine.*;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.keepcool.mycarport.SharePemissionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Tab 3 "mine": its rows and the wallet row that stays closed, customer service, my lease list, messages. */
public class MineTabTest extends MineTestBase {

	/**
	 * Builds a new MainActivity each call, so every call sees the current network state and stored
	 * user; the idle lets the tab switch and its work finish before views are read.
	 */
	static MainActivity mineTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rl_mine).performClick();
		idle();
		return main;
	}

	/** The first row of a list, once the server's reply is in. */
	static View firstRow(View list) throws Exception {
		ListView l = ((PullToRefreshListView) list).getRefreshableView();
		// Counts laid-out child views rather than adapter items, so this waits until a data row is
		// actually drawn after the loading views; it returns the first child after the headers.
		waitFor(() -> l.getChildCount() > l.getHeaderViewsCount() + l.getFooterViewsCount());
		return l.getChildAt(l.getHeaderViewsCount());
	}

	@Test
	public void rowsWalletAndCustomerService() throws Exception {
		String phone = newUser();
		logIn(phone);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// Clearing the active network makes the app treat itself as offline; the saved value is
		// put back later.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity offline = mineTab();
		assertEquals(phone, text(offline, R.id.tv_phone));
		assertEquals("酷停用户", text(offline, R.id.tv_username));
		offline.findViewById(R.id.rl_contact).performClick();
		assertEquals("对不起，请您稍后联系", ShadowToast.getTextOfLatestToast());
		offline.findViewById(R.id.rl_mywallet).performClick();
		assertEquals("对不起，此功能暂不能使用", ShadowToast.getTextOfLatestToast());
		// Neither the contact row nor the wallet row starts a screen while offline: both only show
		// a toast.
		assertNull(next(offline));
		// rows and screens are paired by index: each row click must start the screen at the same
		// index, so the two arrays must keep the same length and order.
		int[] rows = {R.id.rl_userinfo, R.id.rl_myplatenumber, R.id.rl_mymessage, R.id.rl_mylease, R.id.rl_myorder, R.id.rl_setting};
		Class<?>[] screens = {UserInfoActivity.class, MyPlateNumberActivity.class, MyMessageActivity.class, MyLeaseActivity.class,
				MyOrderActivity.class, SettingActivity.class};
		for (int i = 0; i < rows.length; i++) {
			offline.findViewById(rows[i]).performClick();
			started(offline, screens[i]);
		}

		shadowOf(cm).setActiveNetworkInfo(network);
		MainActivity main = mineTab();
		// Waits for the service phone to be loaded into the UserInfoBean singleton once online;
		// the contact row dials only that number.
		waitFor(() -> !UserInfoBean.getInstance().getServerPhone().isEmpty());
		main.findViewById(R.id.rl_contact).performClick();
		Intent dial = next(main);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The expected number is read from the server directly, so the test does not hard-code it.
		String tel = "tel:" + post("login/servertelephone").getString("telephone");
		assertEquals(tel, dial.getDataString());
		// Offline again on a new tab: the number still dials because it stays in the UserInfoBean
		// singleton from the online visit.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity later = mineTab();
		later.findViewById(R.id.rl_contact).performClick();
		assertEquals(tel, next(later).getDataString());
	}

	@Test
	public void listAndCancelALease() throws Exception {
		rentOut();
		MyLeaseActivity a = Robolectric.buildActivity(MyLeaseActivity.class).setup().get();
		View row = firstRow(a.findViewById(R.id.lv_mylease));
		assertTrue(text(row, R.id.tv_carport_name).startsWith("测试路 9号"));
		assertEquals("6元/60分钟", text(row, R.id.tv_charge_standard));
		// The data ListView inside the pull-to-refresh wrapper, taken from the row so later counts
		// use the same adapter.
		ListView list = (ListView) row.getParent();
		// pull down: the list is asked again and replaced, and the indicator ends
		PullToRefreshListView lease = (PullToRefreshListView) a.findViewById(R.id.lv_mylease);
		pull(lease, true);
		// Refreshing is true right after the pull; only the later wait proves the reply ended it.
		assertTrue(lease.isRefreshing());
		waitFor(() -> !lease.isRefreshing());
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		row = firstRow(lease);
		int position = list.getPositionForView(row);
		// Calls the long-click listener directly, passing the row's adapter position as both
		// position and id.
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
		confirm();
		waitToast("取消成功");
		// Only headers and footers remain after the cancel, and the server's own list confirms the
		// lease is gone.
		assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getAdapter().getCount());
		assertEquals(0, call("center/rentlist").getJSONArray("list1").length());
	}

	@Test
	public void authorisationsGivenAndReceived() throws Exception {
		String[] rent = rentOut();
		String owner = rent[0], friend = newUser();
		// The owner, still signed in from rentOut, shares the carport with the friend under the
		// name the given row must show.
		call("stall/share", "individual_stall_id", rent[2], "telephone", friend, "name", "小李", "type", "1");
		MyMessageActivity mine = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		View given = firstRow(fragmentView(mine, MessageFinishPayingFragment.class).findViewById(R.id.lv_message));
		assertEquals("小李", text(given, R.id.tv_nickname));
		given.findViewById(R.id.tv_contact_phone).performClick();
		confirm();
		Intent dial = next(mine);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + friend, dial.getDataString());
		given.findViewById(R.id.tv_permission).performClick();
		// The permission button opens SharePemissionActivity for the shared carport's id, rent[2].
		Intent share = started(mine, SharePemissionActivity.class);
		assertEquals(rent[2], share.getStringExtra("stall_id"));
		mine.findViewById(R.id.tv_no_paying).performClick();
		View readOnly = firstRow(fragmentView(mine, MessageNoPayingFragment.class).findViewById(R.id.lv_message));
		// The same share on the no-paying tab shows no action buttons.
		assertFalse(shown(readOnly.findViewById(R.id.ll_btn)));

		// The friend's side: with this new session, the share shows on the finished tab with the
		// owner's default name and no permission button.
		logIn(friend);
		ActivityController<MyMessageActivity> screen = Robolectric.buildActivity(MyMessageActivity.class).setup();
		MyMessageActivity theirs = screen.get();
		theirs.findViewById(R.id.tv_finished).performClick();
		View received = firstRow(fragmentView(theirs, MessageFinishedFragment.class).findViewById(R.id.lv_message));
		assertEquals("酷停用户", text(received, R.id.tv_nickname));
		assertFalse(shown(received.findViewById(R.id.tv_permission)));
		received.findViewById(R.id.tv_contact_phone).performClick();
		confirm();
		assertEquals("tel:" + owner, next(theirs).getDataString());

		// a rotation brings each tab back once
		theirs = screen.recreate().get();
		for (int tab : new int[]{R.id.tv_no_paying, R.id.tv_finish_pay, R.id.tv_finished}) {
			theirs.findViewById(tab).performClick();
		}
		idle();
		for (Class<?> tab : new Class<?>[]{MessageNoPayingFragment.class, MessageFinishPayingFragment.class, MessageFinishedFragment.class}) {
			// Exactly one instance per fragment class; a count of 2 would mean the recreated
			// activity added tabs on top of the restored ones.
			assertEquals(tab.getSimpleName(), 1, theirs.getSupportFragmentManager().getFragments().stream().filter(tab::isInstance).count());
		}
	}

	/** Pulled down while offline, each tab of my messages and of my orders, and my lease list, end the spinner; lists keep their rows. */
	@Test
	public void offlinePullEndsItsSpinnerAndKeepsTheRows() throws Exception {
		// Two owners, each with a rented carport; after the second rentOut the session is
		// theirs[0], so the first share gives their carport to mine and the second, after
		// switching session, gives mine to them, filling both message directions.
		String[] mine = rentOut(), theirs = rentOut();
		call("stall/share", "individual_stall_id", theirs[2], "telephone", mine[0], "name", "小王", "type", "1");
		logIn(mine[0]);
		call("stall/share", "individual_stall_id", mine[2], "telephone", theirs[0], "name", "小李", "type", "1");
		MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		MyLeaseActivity lease = Robolectric.buildActivity(MyLeaseActivity.class).setup().get();
		// Each list is loaded while online, so the offline pulls below have rows to keep.
		firstRow(lease.findViewById(R.id.lv_mylease));
		int[] tabs = {R.id.tv_no_paying, R.id.tv_finish_pay, R.id.tv_finished};
		for (int tab : tabs) {
			messages.findViewById(tab).performClick();
			firstRow(shownView(messages, R.id.lv_message));
		}
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		for (int tab : tabs) {
			messages.findViewById(tab).performClick();
			pullOffline(shownView(messages, R.id.lv_message), "对不起，请检查网络是否正常");
		}
		// Only two order tabs are pulled, and their pull-to-refresh view has the id sc rather than
		// a list id.
		for (int tab : new int[]{R.id.tv_no_paying, R.id.tv_finish_pay}) {
			orders.findViewById(tab).performClick();
			pullOffline(shownView(orders, R.id.sc), "对不起，请检查网络是否正常");
		}
		// The lease list shows its own wording of the network toast.
		pullOffline(lease.findViewById(R.id.lv_mylease), "请检查网络!");
	}

	static void pullOffline(View view, String toast) throws Exception {
		PullToRefreshBase<?> list = (PullToRefreshBase<?>) view;
		View rows = list.getRefreshableView();
		// A refreshable view that is not a ListView has no adapter, so 0 is used on both sides and
		// only the toast and spinner are checked.
		int count = rows instanceof ListView ? ((ListView) rows).getAdapter().getCount() : 0;
		// Resetting toasts first stops a toast left over from an earlier pull from ending the wait
		// early.
		ShadowToast.reset();
		pull(list, true);
		// Both must hold: the network toast shown and the spinner stopped.
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()) && !list.isRefreshing());
		assertEquals(count, rows instanceof ListView ? ((ListView) rows).getAdapter().getCount() : 0);
	}
}
