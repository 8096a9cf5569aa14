package com.obbero.mycarport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbero.KeepCoolProject.MainActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.keepcool.main.OrderInfoActivity;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.keepcool.mycarport.ParkingControlActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * Tab 2, my carports: the personal sub-tab (J25) and the company sub-tab (J29), each placed by
 * MyCarportFragment in its own content frame.
 */
@Config(qualifiers = "w360dp-h1000dp")
public class MyCarportTest extends MyCarportTestBase {

	@Test
	public void personalCarportsActByTheirTypeAndStayForOfflineUse() throws Exception {
		logIn("13900000001");
		MainActivity main = openMyCarport();
		View personal = main.getSupportFragmentManager().findFragmentByTag("personalParkingFragment").getView();
		assertSame(main.findViewById(R.id.fragment_content), personal.getParent());
		assertTrue(main.findViewById(R.id.tv_personal_parking).isSelected());

		View owned = row(waitShown(personal, "王家车位"));
		assertEquals("车锁ID：A4:C1:38:00:01:11", text(owned, R.id.tv_lock_id));
		assertEquals("已审核", text(owned, R.id.tv_check_state));
		assertTrue(owned.findViewById(R.id.btn_cancle_bind).hasOnClickListeners());
		assertTrue(owned.findViewById(R.id.btn_share_pemission).hasOnClickListeners());
		View rented = row(waitShown(personal, "紫阳车位"));
		assertEquals(View.GONE, rented.findViewById(R.id.tv_check_state).getVisibility());
		assertFalse(rented.findViewById(R.id.btn_cancle_bind).hasOnClickListeners());
		assertFalse(rented.findViewById(R.id.btn_share_pemission).hasOnClickListeners());

		rented.findViewById(R.id.btn_control_parking).performClick();
		Intent control = shadowOf(main).getNextStartedActivity();
		assertEquals(ParkingControlActivity.class.getName(), control.getComponent().getClassName());
		assertEquals("A4:C1:38:00:01:14", control.getStringExtra("stall_lock"));
		assertEquals("13900000002", control.getStringExtra("bind_phone"));

		// Without a network the list comes from the saved reply.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity offline = openMyCarport();
		waitShown(offline.findViewById(R.id.fragment_content), "紫阳车位");
	}

	@Test
	public void unbindMyCarportAndDropOneSharedToMe() throws Exception {
		loginNewUser("13808000001");
		String id = new JSONObject(call("stall/addstall", "lock_id", "A4:C1:38:08:00:01", "type", "2", "name", "八号车位",
				"num", "C1", "address", "测试路 1号", "user_name", "")).getString("individual_stall_id");
		call("stall/share", "individual_stall_id", id, "telephone", "13808000002", "name", "酷停用户", "type", "1");

		loginNewUser("13808000002");
		View list = openMyCarport().findViewById(R.id.fragment_content);
		View shared = row(waitShown(list, "八号车位"));
		assertFalse(shared.findViewById(R.id.btn_share_pemission).hasOnClickListeners());
		assertEquals("删除", text(shared, R.id.btn_cancle_bind));
		// a carport of my own added since: after a pull its row, reusing the shared one's, reads 解除绑定
		call("stall/addstall", "lock_id", "A4:C1:38:08:00:02", "type", "2", "name", "九号车位", "num", "C2",
				"address", "测试路 2号", "user_name", "");
		pull((PullToRefreshListView) list.findViewById(R.id.lv_my_carlock), true);
		assertEquals("解除绑定", text(row(waitShown(list, "九号车位")), R.id.btn_cancle_bind));
		shared = row(waitShown(list, "八号车位"));
		assertEquals("删除", text(shared, R.id.btn_cancle_bind));
		shared.findViewById(R.id.btn_cancle_bind).performClick();
		assertEquals("确定取消分享？", confirm());
		waitToast("取消分享成功");
		assertTrue(shown(list, "八号车位").isEmpty());
		assertFalse(call("stall/individuallist").contains("八号车位"));

		logIn("13808000001");
		list = openMyCarport().findViewById(R.id.fragment_content);
		row(waitShown(list, "八号车位")).findViewById(R.id.btn_cancle_bind).performClick();
		assertEquals("确定解除绑定？", confirm());
		waitToast("解除绑定成功");
		assertTrue(shown(list, "八号车位").isEmpty());
		assertFalse(call("stall/individuallist").contains("八号车位"));
	}

	@Test
	public void companyBookingFromTabZeroLandsOnTheCompanySubTab() throws Exception {
		loginNewUser("13808000005");
		// No company booking yet: the card stays hidden and the lock can't be controlled.
		MainActivity before = openMyCarport();
		before.findViewById(R.id.tv_company_parking).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !UserInfoBean.getInstance().getCompanyCarport().isEmpty();
			}
		});
		assertEquals(View.INVISIBLE, before.findViewById(R.id.ll_view).getVisibility());
		before.findViewById(R.id.btn_company_contral).performClick();
		waitToast("对不起，车锁信息有误，暂时不能操作");

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
		controller.pause();
		String stall = new JSONObject(call("homepage/companystall", "park_id", "34")).getJSONArray("list")
				.getJSONObject(0).getString("company_stall_id");
		Intent booking = new Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity.class)
				.putExtra("park_id", "34").putExtra("type", "1").putExtra("stall_id", stall);
		final OrderInfoActivity order = Robolectric.buildActivity(OrderInfoActivity.class, booking).setup().get();
		order.findViewById(R.id.btn_submit).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return order.isFinishing();
			}
		});
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();

		MainActivity main = controller.get();
		View company = main.getSupportFragmentManager().findFragmentByTag("companyParkingFragment").getView();
		assertSame(main.findViewById(R.id.fragment_content), company.getParent());
		assertTrue(main.findViewById(R.id.tv_company_parking).isSelected());
		waitShown(company, "光谷软件有限公司");
		assertEquals("地下", text(company, R.id.tv_background));
		assertTrue(UserInfoBean.getInstance().getCompanyCarport().contains("光谷软件有限公司"));
		company.findViewById(R.id.btn_company_contral).performClick();
		Intent control = shadowOf(main).getNextStartedActivity();
		assertEquals(ParkingControlActivity.class.getName(), control.getComponent().getClassName());
		JSONObject reply = new JSONObject(call("stall/companylist"));
		assertEquals(reply.getString("Physical_Address"), control.getStringExtra("stall_lock"));
		assertEquals(reply.getString("stall_lock"), control.getStringExtra("bind_phone"));

		String orderId = new JSONObject(call("homepage/orderform")).getJSONObject("list").getString("order_id");
		call("homepage/individual_stall_del", "order_id", orderId);
	}
}
