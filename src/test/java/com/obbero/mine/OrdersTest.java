/*
 * Drives MyOrderActivity's three tabs (booked, in use, finished) over real server orders, changing
 * state through the server endpoints and then through sticky EventBus tags. orders builds the
 * screen and picks a tab, card waits for that tab's order card to show, and post stops the screen,
 * posts a sticky tag and resumes it. The fragment views are looked up through MineTestBase, and
 * server state is checked with ReplacementServer.orderState.
 */
package com.obbero.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbero.KeepCoolProject.R;
import com.obbero.http.Constant;
import com.obbero.keepcool.mine.MyOrderActivity;
import com.obbero.keepcool.mine.OrderBookingFragment;
import com.obbero.keepcool.mine.OrderFinishedFragment;
import com.obbero.keepcool.mine.OrderPayActivity;
import com.obbero.keepcool.mine.OrderUsingFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;

import server.ReplacementServer;

/** The booked, in-use and finished tabs of my orders, and the event tags that change them. */
public class OrdersTest extends MineTestBase {

	/** A new user, signed in, who booked a carport rented out by the hour (order type "2"); returns {order id, owner phone}. */
	static String[] rentBooked() throws Exception {
		String[] rent = rentOut();
		logIn(newUser());
		// rentOut leaves the owner signed in; a fresh user then books that owner's rent, so the
		// order belongs to the new session.
		return new String[]{call("homepage/prorderindivalstall", "rent_id", rent[1]).getString("order_id"), rent[0]};
	}

	static ActivityController<MyOrderActivity> orders(int tab) {
		ActivityController<MyOrderActivity> c = Robolectric.buildActivity(MyOrderActivity.class).setup();
		select(c, tab);
		return c;
	}

	static void select(ActivityController<MyOrderActivity> c, int tab) {
		// Maps tab 0, 1, 2 to the booked, in-use and finished tab buttons; any other index throws.
		c.get().findViewById(new int[]{R.id.tv_no_paying, R.id.tv_finish_pay, R.id.tv_finished}[tab]).performClick();
	}

	/** The tab's order card, once the server's reply has shown it. */
	static View card(ActivityController<MyOrderActivity> c, Class<? extends android.support.v4.app.Fragment> tab) throws Exception {
		View v = fragmentView(c.get(), tab);
		// ll_order_using is hidden until a reply with an order fills the card, so its visibility
		// marks the reply.
		waitFor(() -> shown(v.findViewById(R.id.ll_order_using)));
		return v;
	}

	/** Posts a sticky event while another screen covers my orders (as ParkingControlActivity and OrderPayActivity do), then comes back. */
	static void post(ActivityController<MyOrderActivity> c, String tag, String value) {
		// The screen is stopped before the sticky post and started again after it; idle then lets
		// delivery and any reload run before asserts.
		c.pause().stop();
		EventBus.getDefault().postSticky(value, tag);
		c.start().resume();
		idle();
	}

	@Test
	public void cancelABooking() throws Exception {
		String order = rentBooked()[0];
		View booked = card(orders(0), OrderBookingFragment.class);
		assertTrue(text(booked, R.id.tv_order_name).startsWith("测试路 9号"));
		// no stall number nor 联系车场 on a booked card: the tab fills and serves neither
		assertFalse(shown(booked.findViewById(R.id.ll_carlocation_no)));
		assertFalse(shown(booked.findViewById(R.id.tv_contact_phone)));
		booked.findViewById(R.id.btn_cancle_order).performClick();
		confirm();
		// The card hides once the cancel succeeds, and the server state must then be cancelled.
		waitFor(() -> !shown(booked.findViewById(R.id.ll_order_using)));
		assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
		assertEquals("cancelled", ReplacementServer.orderState(order));
	}

	@Test
	public void cardActionsFollowOrderTypeCalAndPayable() throws Exception {
		logIn(newUser());
		// a stall of lot 32, or of 33 when other tests' orders hold 32's free stalls
		String lot = post("homepage/allstall", "park_id", "32").getJSONArray("list").length() > 0 ? "32" : "33";
		String order = call("homepage/prparkstall", "park_id", lot).getString("order_id");
		View booked = card(orders(0), OrderBookingFragment.class);
		// A lot booking shows the tip instead of the cancel and car lock buttons.
		assertTrue(shown(booked.findViewById(R.id.tv_order_tip)));
		assertFalse(shown(booked.findViewById(R.id.btn_cancle_order)));
		assertFalse(shown(booked.findViewById(R.id.btn_control_carlock)));

		call("homepage/orderstart", "order_id", order);
		View using = card(orders(1), OrderUsingFragment.class);
		assertEquals("使用时长:", text(using, R.id.tv_using_time0));
		assertFalse(shown(using.findViewById(R.id.tv_contact_phone)));
		// While the order is running the settle button is disabled; after orderstop a new screen
		// enables it and disables the lock button.
		assertFalse(using.findViewById(R.id.btn_cancle_order).isEnabled());
		call("homepage/orderstop", "order_id", order);
		using = card(orders(1), OrderUsingFragment.class);
		assertTrue(using.findViewById(R.id.btn_cancle_order).isEnabled());
		assertFalse(using.findViewById(R.id.btn_control_carlock).isEnabled());

		// a rented carport's booking that may no longer be cancelled ("cal" 0; the replacement server never sends it)
		ActivityController<MyOrderActivity> c = orders(0);
		// Waits for the tab's own reply first, so the hand-made reply passed next is the last one
		// applied and is not overwritten.
		replied();
		OrderBookingFragment f = (OrderBookingFragment) c.get().getSupportFragmentManager().findFragmentByTag("noPayingFragment");
		// A hand-made reply passed straight to the fragment's success callback with the order form
		// constant: order_type 2 with cal 0 shows the lock button and disables cancel.
		f.onSuccessHttp("{\"state\":1,\"list\":{\"order_type\":\"2\",\"cal\":\"0\",\"order_name\":\"x\"}}", Constant.HOMEPAGE_ORDERFORM);
		assertTrue(shown(f.getView().findViewById(R.id.btn_control_carlock)));
		assertFalse(f.getView().findViewById(R.id.btn_cancle_order).isEnabled());
	}

	@Test
	public void callSettleAndTheEventTags() throws Exception {
		String[] booked = rentBooked();
		String order = booked[0];
		ActivityController<MyOrderActivity> c = orders(0);
		View booking = card(c, OrderBookingFragment.class);
		call("homepage/orderstart", "order_id", order);
		// Starting the order on the server and posting tag_order_booking "1" hides the booked
		// card.
		post(c, "tag_order_booking", "1");
		assertFalse(shown(booking.findViewById(R.id.ll_order_using)));

		select(c, 1);
		View using = card(c, OrderUsingFragment.class);
		View settle = using.findViewById(R.id.btn_cancle_order), lock = using.findViewById(R.id.btn_control_carlock);
		assertFalse(settle.isEnabled());
		assertTrue(lock.isEnabled());
		using.findViewById(R.id.tv_contact_phone).performClick();
		confirm();
		Intent dial = next(c.get());
		// This contact row places a call with ACTION_CALL, unlike the dial intents of the mine
		// screens, to the owner's phone.
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:" + booked[1], dial.getDataString());
		// Tag "1" enables settle and shows the lock; tag "3" then hides the lock.
		post(c, "tag_order_using", "1");
		assertTrue(settle.isEnabled());
		assertTrue(shown(lock));
		post(c, "tag_order_using", "3");
		assertFalse(shown(lock));
		settle.performClick();
		Intent pay = started(c.get(), OrderPayActivity.class);
		assertEquals(order, pay.getStringExtra("orderId"));
		// rentOut's hourly price is 6, so the pay screen gets the amount "6.00" with this order
		// id.
		assertEquals("6.00", pay.getStringExtra("amount"));

		select(c, 2);
		ListView done = ((PullToRefreshListView) fragmentView(c.get(), OrderFinishedFragment.class)
				.findViewById(R.id.lv_message)).getRefreshableView();
		HeaderViewListAdapter rows = (HeaderViewListAdapter) done.getAdapter();
		// Waits for the finished tab's first reply so the empty count is not read before it.
		replied();
		assertEquals(0, rows.getWrappedAdapter().getCount());
		call("center/addmoney", "amount", "100");
		call("center/autopay", "autopay", "0");
		call("homepage/orderstop", "order_id", order);
		// With a balance of 100, autopay set to "0" and the order stopped, tag "4" hides the
		// in-use card and the finished list gains this one order, done on the server.
		post(c, "tag_order_using", "4");
		assertFalse(shown(using.findViewById(R.id.ll_order_using)));
		waitFor(() -> rows.getWrappedAdapter().getCount() == 1);
		assertEquals("done", ReplacementServer.orderState(order));

		// a rotation brings each tab back once
		c.recreate();
		for (int tab = 0; tab < 3; tab++) {
			select(c, tab);
		}
		idle();
		for (Class<?> tab : new Class<?>[]{OrderBookingFragment.class, OrderUsingFragment.class, OrderFinishedFragment.class}) {
			assertEquals(tab.getSimpleName(), 1, c.get().getSupportFragmentManager().getFragments().stream().filter(tab::isInstance).count());
		}
	}
}
