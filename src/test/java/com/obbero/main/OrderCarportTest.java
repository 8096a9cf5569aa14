/*
 * Booking flows that start at a lot's details. CarportInfoActivity's button opens
 * OrderCarportActivity, whose ordinary and company tabs list stalls from the server, and a row's
 * 预约 opens OrderInfoActivity to submit. The tests cover adding a missing plate on the way, a stall
 * taken by another user before submitting, a company booking that returns through a stopped
 * MainActivity to tab 2 after the booking screen was recreated, and the lot's photo pager. Every
 * booking user comes from newUserLoggedIn, so the order is cancelled after the test.
 */
package com.obbero.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbero.KeepCoolProject.MainActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.customview.photoview.ActivityLookBig;
import com.obbero.keepcool.main.AllCarportFragment;
import com.obbero.keepcool.main.CarportInfoActivity;
import com.obbero.keepcool.main.CarportPhotoActivity;
import com.obbero.keepcool.main.CompanyCarportFragment;
import com.obbero.keepcool.main.OrderCarportActivity;
import com.obbero.keepcool.main.OrderInfoActivity;
import com.obbero.keepcool.mine.AddPlateActivity;
import com.obbero.keepcool.mine.MyOrderActivity;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.keepcool.mycarport.ParkingControlActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Booking a stall of a lot (ordinary or company, landing on tab 2's company carport) and the lot's pictures. */
public class OrderCarportTest extends MainTestBase {

	/**
	 * Taps the details button and opens the OrderCarportActivity it started.
	 */
	static OrderCarportActivity openBooking(CarportInfoActivity info) throws Exception {
		info.findViewById(R.id.btn_order_navigation).performClick();
		return open(started(info, OrderCarportActivity.class));
	}

	/** Taps 预约 on the first stall of a list once the server's stalls show. */
	static OrderInfoActivity bookFirst(Activity screen, int listId) throws Exception {
		idle();
		// Idling first lets the tab's fragment create its list; the pull-to-refresh view wraps a
		// plain ListView.
		final ListView list = ((PullToRefreshListView) screen.findViewById(listId)).getRefreshableView();
		// Header and footer rows count in the adapter, so the wait ends at the first real stall
		// row.
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		row(list, 0).findViewById(R.id.btn_order).performClick();
		return open(started(screen, OrderInfoActivity.class));
	}

	static void submit(OrderInfoActivity order, String toast) throws Exception {
		// Reset so that an earlier toast cannot end the wait.
		ShadowToast.reset();
		order.findViewById(R.id.btn_submit).performClick();
		waitToast(toast);
	}

	@Test
	public void bookAnOrdinaryStallAfterAddingThePlate() throws Exception {
		newUserLoggedIn();
		OrderInfoActivity order = bookFirst(openBooking(openLot("32")), R.id.lv_all_carport);

		// no plate in the session yet: "完善" adds one
		assertEquals(View.VISIBLE, order.findViewById(R.id.rl_tip_info).getVisibility());
		order.findViewById(R.id.btn_binding).performClick();
		Intent addPlate = started(order, AddPlateActivity.class);
		AddPlateActivity plate = open(addPlate);
		type(plate, R.id.et_driver_name, "张三");
		type(plate, R.id.et_plate_num, "A12345");
		type(plate, R.id.et_phone, "13700000099");
		plate.findViewById(R.id.tv_provincial_capital).performClick();
		// The dialog's preset choice is confirmed unchanged, and the plate below reads 京A12345.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure_city).performClick();
		plate.findViewById(R.id.btn_confirm).performClick();
		// AddPlateActivity finishes only after its save, so this also waits for the server.
		waitFor(plate::isFinishing);
		// Robolectric does not pass results between separately built activities, so the test hands
		// the result code and intent over itself.
		shadowOf(order).receiveResult(addPlate, shadowOf(plate).getResultCode(), shadowOf(plate).getResultIntent());
		assertEquals(View.VISIBLE, order.findViewById(R.id.ll_driver_info).getVisibility());
		assertEquals("京A12345", text(order, R.id.tv_plate_number));

		submit(order, "预定成功");
		assertTrue(order.isFinishing());
		started(order, MyOrderActivity.class);
		JSONObject booked = call("homepage/orderform").getJSONObject("list");
		// The quotes stop a shorter id from matching inside a longer one, so this shows the booked
		// stall has left lot 32's stall list.
		assertFalse(post("homepage/allstall", "park_id", "32").toString().contains("\"" + order.getIntent().getStringExtra("stall_id") + "\""));
		assertEquals("中南路停车场", booked.getString("order_name"));
	}

	@Test
	public void aStallTakenMeanwhileIsRefused() throws Exception {
		String me = newUserLoggedIn();
		// Setting the plate directly skips the add-plate tip.
		UserInfoBean.getInstance().setOrder_plate_number("鄂A00001");
		OrderInfoActivity order = bookFirst(openBooking(openLot("32")), R.id.lv_all_carport);
		newUserLoggedIn();
		// A second user books the same stall through the server, and logging the first user back
		// in makes the submit below run as them.
		call("homepage/prparkstall", "park_id", "32", "license", "鄂B00002", "stall_id", order.getIntent().getStringExtra("stall_id"));
		logIn(me);

		submit(order, "该车位已被预订");
		// Refused, the screen stays open so another stall can be chosen.
		assertFalse(order.isFinishing());
		assertNull(shadowOf(order).getNextStartedActivity());
	}

	@Test
	public void aCompanyStallBookingLandsOnTabTwosCompanyCarportAndItsLock() throws Exception {
		newUserLoggedIn();
		UserInfoBean.getInstance().setOrder_plate_number("鄂A00001");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Stopped as if it sat behind the booking screens, so it is not in front when the
		// booking's event is posted.
		controller.pause().stop();
		CarportInfoActivity info = openLot("32");
		info.findViewById(R.id.btn_order_navigation).performClick();
		// Built through a controller rather than open, so it can be recreated below.
		ActivityController<OrderCarportActivity> screen = Robolectric.buildActivity(OrderCarportActivity.class, started(info, OrderCarportActivity.class)).setup();
		screen.get().findViewById(R.id.tv_company_carport).performClick();
		// a rotation brings each tab back once
		OrderCarportActivity booking = screen.recreate().get();
		booking.findViewById(R.id.tv_company_carport).performClick();
		idle();
		for (Class<?> tab : new Class<?>[]{AllCarportFragment.class, CompanyCarportFragment.class}) {
			// One fragment of each tab class after recreation; a second one would mean the tab was
			// added again on top of the restored one. The class name labels a failure.
			assertEquals(tab.getSimpleName(), 1, booking.getSupportFragmentManager().getFragments().stream().filter(tab::isInstance).count());
		}
		OrderInfoActivity order = bookFirst(booking, R.id.lv_company_carport);
		// Type 1 marks a company stall.
		assertEquals("1", order.getIntent().getStringExtra("type"));

		submit(order, "预定成功");
		assertTrue(order.isFinishing());
		// Unlike an ordinary booking, a company booking starts no MyOrderActivity from here.
		assertNull(shadowOf(order).getNextStartedActivity());
		// MainActivity in front again: tab 0 gets the sticky event, closes what is left of the
		// booking screens and shows tab 2 on its company sub-tab, in tab 2's content frame
		controller.restart().start().resume();
		MainActivity main = controller.get();
		waitFor(() -> main.findViewById(R.id.rl_mycarport).isSelected());
		assertTrue(booking.isFinishing());
		assertTrue(info.isFinishing());
		assertTrue(main.findViewById(R.id.tv_company_parking).isSelected());
		View company = main.getSupportFragmentManager().findFragmentByTag("companyParkingFragment").getView();
		assertSame(main.findViewById(R.id.fragment_content), company.getParent());

		// the booked stall's card, whose 控制车锁 opens the lock's control
		JSONObject stall = call("stall/companylist");
		waitFor(() -> text(company, R.id.tv_company_name).equals(stall.getString("company_name")));
		assertEquals(View.VISIBLE, company.findViewById(R.id.ll_view).getVisibility());
		assertEquals("地下", text(company, R.id.tv_background));
		assertTrue(UserInfoBean.getInstance().getCompanyCarport().contains(stall.getString("company_name")));
		company.findViewById(R.id.btn_company_contral).performClick();
		Intent control = started(main, ParkingControlActivity.class);
		assertEquals(stall.getString("Physical_Address"), control.getStringExtra("stall_lock"));
		// The control intent takes its lock address from the reply's Physical_Address field and
		// its phone from the reply's stall_lock field.
		assertEquals(stall.getString("stall_lock"), control.getStringExtra("bind_phone"));
	}

	@Test
	public void pageTheLotsPicturesAndLookAtOneBig() throws Exception {
		newUserLoggedIn();
		OrderCarportActivity booking = openBooking(openLot("32"));
		booking.findViewById(R.id.tv_carport_photo).performClick();
		CarportPhotoActivity photos = open(started(booking, CarportPhotoActivity.class));
		assertEquals("中南路停车场", text(photos, R.id.tv_title));

		ViewPager pager = (ViewPager) photos.findViewById(R.id.vp_carport_photo);
		LinearLayout dots = (LinearLayout) photos.findViewById(R.id.ll_group);
		// Lot 32 has two pictures, and each one gets a dot in ll_group.
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		// Moving to page 1 switches dot 1 to the selected drawable.
		assertEquals(R.drawable.level_page_indicator_selected, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		// The pager keeps the page next to the current one, so both pages exist as children.
		ImageView second = (ImageView) pager.getChildAt(1);
		waitFor(() -> second.getDrawable() != null); // the picture, from the server

		second.performClick();
		Intent big = started(photos, ActivityLookBig.class);
		// The big viewer gets the whole list and opens on the tapped picture, index 1.
		assertEquals(2, ((java.util.List<?>) big.getSerializableExtra("image_list")).size());
		assertEquals(1, ((ViewPager) open(big).findViewById(R.id.vp_look_big)).getCurrentItem());
	}
}
