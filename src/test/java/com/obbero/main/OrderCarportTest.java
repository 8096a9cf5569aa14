package com.obbero.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbero.KeepCoolProject.MainActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.customview.photoview.ActivityLookBig;
import com.obbero.http.UrlConfig;
import com.obbero.keepcool.main.CarportInfoActivity;
import com.obbero.keepcool.main.CarportPhotoActivity;
import com.obbero.keepcool.main.OrderCarportActivity;
import com.obbero.keepcool.main.OrderInfoActivity;
import com.obbero.keepcool.mine.AddPlateActivity;
import com.obbero.keepcool.mine.MyOrderActivity;
import com.obbero.keepcool.model.UserInfoBean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J10, J11: booking a stall of a lot (ordinary or company) and the lot's pictures. */
public class OrderCarportTest extends MainTestBase {

	static OrderCarportActivity openBooking(CarportInfoActivity info) throws Exception {
		info.findViewById(R.id.btn_order_navigation).performClick();
		return open(started(info, OrderCarportActivity.class));
	}

	/** Taps 预约 on the first stall of a list once the server's stalls show. */
	static OrderInfoActivity bookFirst(Activity screen, int listId) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = ((PullToRefreshListView) screen.findViewById(listId)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		row(list, 0).findViewById(R.id.btn_order).performClick();
		return open(started(screen, OrderInfoActivity.class));
	}

	static void submit(OrderInfoActivity order, String toast) throws Exception {
		ShadowToast.reset();
		order.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void bookAnOrdinaryStallAfterAddingThePlate() throws Exception {
		Bundle login = newUserLoggedIn();
		OrderInfoActivity order = bookFirst(openBooking(openLot("32")), R.id.lv_all_carport);

		// no plate in the session yet: "完善" adds one
		assertEquals(View.VISIBLE, order.findViewById(R.id.rl_tip_info).getVisibility());
		order.findViewById(R.id.btn_binding).performClick();
		Intent addPlate = started(order, AddPlateActivity.class);
		AddPlateActivity plate = open(addPlate);
		((EditText) plate.findViewById(R.id.et_driver_name)).setText("张三");
		((EditText) plate.findViewById(R.id.et_plate_num)).setText("A12345");
		((EditText) plate.findViewById(R.id.et_phone)).setText("13700000099");
		plate.findViewById(R.id.tv_provincial_capital).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure_city).performClick();
		plate.findViewById(R.id.btn_confirm).performClick();
		waitFor(plate::isFinishing);
		shadowOf(order).receiveResult(addPlate, shadowOf(plate).getResultCode(), shadowOf(plate).getResultIntent());
		assertEquals(View.VISIBLE, order.findViewById(R.id.ll_driver_info).getVisibility());
		assertEquals("京A12345", text(order, R.id.tv_plate_number));

		submit(order, "预定成功");
		assertTrue(order.isFinishing());
		started(order, MyOrderActivity.class);
		JSONObject booked = new JSONObject(post(UrlConfig.HOMEPAGE_ORDERFORM, "uid", login.getString("uid"),
				"token", login.getString("token"))).getJSONObject("list");
		assertFalse(post(UrlConfig.ALLSTALL, "park_id", "32").contains("\"" + order.getIntent().getStringExtra("stall_id") + "\""));
		assertEquals("中南路停车场", booked.getString("order_name"));
	}

	@Test
	public void aStallTakenMeanwhileIsRefused() throws Exception {
		newUserLoggedIn();
		UserInfoBean.getInstance().setOrder_plate_number("鄂A00001");
		OrderInfoActivity order = bookFirst(openBooking(openLot("32")), R.id.lv_all_carport);
		Bundle other = newUser();
		post(UrlConfig.PRPARKSTALL, "uid", other.getString("uid"), "token", other.getString("token"), "park_id", "32",
				"license", "鄂B00002", "stall_id", order.getIntent().getStringExtra("stall_id"));

		submit(order, "该车位已被预订");
		assertFalse(order.isFinishing());
		assertNull(shadowOf(order).getNextStartedActivity());
	}

	@Test
	public void aCompanyStallBookingSwitchesMainToMyCompanyCarport() throws Exception {
		newUserLoggedIn();
		UserInfoBean.getInstance().setOrder_plate_number("鄂A00001");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.pause().stop();
		CarportInfoActivity info = openLot("32");
		OrderCarportActivity booking = openBooking(info);
		booking.findViewById(R.id.tv_company_carport).performClick();
		OrderInfoActivity order = bookFirst(booking, R.id.lv_company_carport);
		assertEquals("1", order.getIntent().getStringExtra("type"));

		submit(order, "预定成功");
		assertTrue(order.isFinishing());
		assertNull(shadowOf(order).getNextStartedActivity());
		// MainActivity in front again: tab 0 gets the sticky event, closes what is left of the
		// booking screens and shows tab 2 on its company carports
		main.restart().start().resume();
		waitFor(() -> main.get().findViewById(R.id.rl_mycarport).isSelected());
		assertTrue(booking.isFinishing());
		assertTrue(info.isFinishing());
		assertEquals(1, main.get().getSupportFragmentManager().findFragmentByTag("myCarportFragment").getArguments().getInt("type"));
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
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		assertEquals(R.drawable.level_page_indicator_selected, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		ImageView second = (ImageView) pager.getChildAt(1);
		waitFor(() -> second.getDrawable() != null); // the picture, from the server

		second.performClick();
		Intent big = started(photos, ActivityLookBig.class);
		assertEquals(2, ((java.util.List<?>) big.getSerializableExtra("image_list")).size());
		assertEquals(1, ((ViewPager) open(big).findViewById(R.id.vp_look_big)).getCurrentItem());
	}
}
