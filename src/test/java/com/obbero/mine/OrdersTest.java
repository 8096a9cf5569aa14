package com.obbero.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbero.KeepCoolProject.R;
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

import java.util.concurrent.Callable;

import server.ReplacementServer;

/** J23: the booked, in-use and finished tabs of my orders, and the event tags that change them. */
public class OrdersTest extends MineTestBase {

	/** A new user, signed in, who booked a carport put up for rent (order type "2"); returns {order id, owner phone}. */
	static String[] rentBooked() throws Exception {
		String[] rent = rentOut();
		signIn(newUser());
		return new String[]{call("homepage/prorderindivalstall", "rent_id", rent[1]).getString("order_id"), rent[0]};
	}

	static ActivityController<MyOrderActivity> orders(int tab) {
		ActivityController<MyOrderActivity> c = Robolectric.buildActivity(MyOrderActivity.class).setup();
		select(c.get(), tab);
		return c;
	}

	static void select(MyOrderActivity a, int tab) {
		a.findViewById(new int[]{R.id.tv_no_paying, R.id.tv_finish_pay, R.id.tv_finished}[tab]).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View tab(MyOrderActivity a, Class<? extends Fragment> type) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	static Callable<Boolean> cardShown(final View tab, final boolean shown) {
		return () -> shown(tab.findViewById(R.id.ll_order_using)) == shown;
	}

	@Test
	public void cancelABookedCarport() throws Exception {
		String order = rentBooked()[0];
		MyOrderActivity a = orders(0).get();
		View booked = tab(a, OrderBookingFragment.class);
		waitFor(cardShown(booked, true));
		assertTrue(((TextView) booked.findViewById(R.id.tv_order_name)).getText().toString().startsWith("紫阳公寓 9栋"));
		assertTrue(shown(booked.findViewById(R.id.btn_control_carlock)));
		booked.findViewById(R.id.btn_cancle_order).performClick();
		confirm();
		waitFor(cardShown(booked, false));
		assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
		assertEquals("cancelled", ReplacementServer.orderState(order));
	}

	@Test
	public void useAndSettleARentedCarportAndCallItsOwner() throws Exception {
		String[] booked = rentBooked();
		call("homepage/orderstart", "order_id", booked[0]);
		MyOrderActivity a = orders(1).get();
		View using = tab(a, OrderUsingFragment.class);
		waitFor(cardShown(using, true));
		View settle = using.findViewById(R.id.btn_cancle_order);
		assertFalse(settle.isEnabled());
		assertTrue(using.findViewById(R.id.btn_control_carlock).isEnabled());
		using.findViewById(R.id.tv_contact_phone).performClick();
		confirm();
		Intent dial = next(a);
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:" + booked[1], dial.getDataString());

		call("homepage/orderstop", "order_id", booked[0]);
		a = orders(1).get();
		using = tab(a, OrderUsingFragment.class);
		waitFor(cardShown(using, true));
		settle = using.findViewById(R.id.btn_cancle_order);
		assertTrue(settle.isEnabled());
		assertFalse(using.findViewById(R.id.btn_control_carlock).isEnabled());
		settle.performClick();
		Intent pay = next(a);
		assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(booked[0], pay.getStringExtra("orderId"));
		assertEquals("6.00", pay.getStringExtra("amount"));
	}

	@Test
	public void cardActionsFollowOrderTypeAndCal() throws Exception {
		signIn(newUser());
		String order = call("homepage/prparkstall", "park_id", "32").optString("order_id",
				call("homepage/prparkstall", "park_id", "33").optString("order_id"));
		View booked = tab(orders(0).get(), OrderBookingFragment.class);
		waitFor(cardShown(booked, true));
		assertTrue(shown(booked.findViewById(R.id.tv_order_tip)));
		assertTrue(shown(booked.findViewById(R.id.tv_state)));
		assertFalse(shown(booked.findViewById(R.id.btn_cancle_order)));
		assertFalse(shown(booked.findViewById(R.id.btn_control_carlock)));

		call("homepage/orderstart", "order_id", order);
		View using = tab(orders(1).get(), OrderUsingFragment.class);
		waitFor(cardShown(using, true));
		assertEquals("使用时长:", ((TextView) using.findViewById(R.id.tv_using_time0)).getText().toString());
		assertTrue(shown(using.findViewById(R.id.btn_cancle_order)));
		assertFalse(shown(using.findViewById(R.id.tv_contact_phone)));

		// a rented carport's booking whose cancel time is over ("cal" 0)
		MyOrderActivity a = orders(0).get();
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof OrderBookingFragment) {
				((OrderBookingFragment) f).onSuccessHttp("{\"state\":1,\"list\":{\"order_type\":\"2\",\"cal\":\"0\","
						+ "\"order_name\":\"x\",\"money\":\"5\",\"start_time\":\"08:00\"}}", 20212);
			}
		}
		booked = tab(a, OrderBookingFragment.class);
		assertTrue(shown(booked.findViewById(R.id.btn_cancle_order)));
		assertFalse(booked.findViewById(R.id.btn_cancle_order).isEnabled());
		assertTrue(shown(booked.findViewById(R.id.btn_control_carlock)));
	}

	@Test
	public void eventTagsChangeTheCards() throws Exception {
		String order = rentBooked()[0];
		ActivityController<MyOrderActivity> c = orders(0);
		View booked = tab(c.get(), OrderBookingFragment.class);
		waitFor(cardShown(booked, true));
		// what ParkingControlActivity posts while it is on top
		call("homepage/orderstart", "order_id", order);
		post(c, "tag_order_booking", "1");
		assertFalse(shown(booked.findViewById(R.id.ll_order_using)));

		select(c.get(), 1);
		View using = tab(c.get(), OrderUsingFragment.class);
		waitFor(cardShown(using, true));
		View settle = using.findViewById(R.id.btn_cancle_order), lock = using.findViewById(R.id.btn_control_carlock);
		assertFalse(settle.isEnabled());
		post(c, "tag_order_using", "1");
		assertTrue(settle.isEnabled());
		assertTrue(shown(lock));
		post(c, "tag_order_using", "3");
		assertFalse(shown(lock));

		select(c.get(), 2);
		final ListView done = ((PullToRefreshListView) tab(c.get(), OrderFinishedFragment.class)
				.findViewById(R.id.lv_message)).getRefreshableView();
		waitFor(() -> rows(done) == 0);
		call("center/addmoney", "amount", "100");
		call("center/autopay", "autopay", "0");
		call("homepage/orderstop", "order_id", order);
		post(c, "tag_order_using", "4");
		assertFalse(shown(using.findViewById(R.id.ll_order_using)));
		waitFor(() -> rows(done) == 1);
		assertEquals("done", ReplacementServer.orderState(order));
	}

	static int rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Posts a sticky event while the orders screen is covered, then brings the screen back. */
	static void post(ActivityController<MyOrderActivity> c, String tag, String value) {
		c.pause().stop();
		EventBus.getDefault().postSticky(value, tag);
		c.start().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
