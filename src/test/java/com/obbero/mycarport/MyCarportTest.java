/*
 * Tests tab 2 of MainActivity. The personal sub-tab lists carports whose buttons depend on whether
 * a row is owned, rented or shared, and the company sub-tab shows a card that stays hidden with no
 * booking. Tests log in, open the tab through openMyCarport, wait for rows by name and take row
 * views with row, then check server state through call. Losing the network is simulated by
 * clearing ConnectivityManager's active network. The last test recreates the activity and counts
 * the sub-tab fragments the manager holds.
 */
package com.obbero.mycarport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.obbero.KeepCoolProject.MainActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.keepcool.mycarport.CompanyParkingFragment;
import com.obbero.keepcool.mycarport.ParkingControlActivity;
import com.obbero.keepcool.mycarport.PersonalParkingFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab 2, my carports: the personal sub-tab and the company sub-tab without a booking;
 * OrderCarportTest books a company stall and lands on it.
 */
@Config(qualifiers = "w360dp-h1000dp")
public class MyCarportTest extends MyCarportTestBase {

	@Test
	public void personalCarportsActByTheirTypeAndStayForOfflineUse() throws Exception {
		logIn("13900000001");
		MainActivity main = openMyCarport();
		// The personal fragment is found by its tag, and its view must sit directly in
		// fragment_content, which shows it is the one displayed.
		View personal = main.getSupportFragmentManager().findFragmentByTag("personalParkingFragment").getView();
		assertSame(main.findViewById(R.id.fragment_content), personal.getParent());
		assertTrue(main.findViewById(R.id.tv_personal_parking).isSelected());

		View owned = row(waitShown(personal, "王家车位"));
		assertEquals("车锁ID：A4:C1:38:00:01:11", text(owned, R.id.tv_lock_id));
		assertEquals("已审核", text(owned, R.id.tv_check_state));
		// An owned, reviewed carport has working unbind and share buttons. A rented one hides its
		// check state and leaves both buttons without listeners.
		assertTrue(owned.findViewById(R.id.btn_cancle_bind).hasOnClickListeners());
		assertTrue(owned.findViewById(R.id.btn_share_pemission).hasOnClickListeners());
		View rented = row(waitShown(personal, "紫阳车位"));
		assertEquals(View.GONE, rented.findViewById(R.id.tv_check_state).getVisibility());
		assertFalse(rented.findViewById(R.id.btn_cancle_bind).hasOnClickListeners());
		assertFalse(rented.findViewById(R.id.btn_share_pemission).hasOnClickListeners());

		rented.findViewById(R.id.btn_control_parking).performClick();
		Intent control = started(main, ParkingControlActivity.class);
		// The control screen receives the rented stall's lock id and a phone as the stall_lock and
		// bind_phone extras.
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
		String owner = newUser(), friend = newUser();
		logIn(owner);
		// The owner adds a stall and shares it to the friend's phone; the returned
		// individual_stall_id names the stall in the share call.
		String id = call("stall/addstall", "lock_id", "A4:C1:38:08:00:01", "type", "2", "name", "八号车位",
				"num", "C1", "address", "测试路 1号", "user_name", "").getString("individual_stall_id");
		call("stall/share", "individual_stall_id", id, "telephone", friend, "name", "酷停用户", "type", "1");

		logIn(friend);
		View list = openMyCarport().findViewById(R.id.fragment_content);
		View shared = row(waitShown(list, "八号车位"));
		// A stall shared to the user has no share action, and its cancel button reads 删除.
		assertFalse(shared.findViewById(R.id.btn_share_pemission).hasOnClickListeners());
		assertEquals("删除", text(shared, R.id.btn_cancle_bind));
		// a carport of my own added since: after a pull its row, reusing the shared one's, reads 解除绑定
		call("stall/addstall", "lock_id", "A4:C1:38:08:00:02", "type", "2", "name", "九号车位", "num", "C2",
				"address", "测试路 2号", "user_name", "");
		pull((PullToRefreshListView) list.findViewById(R.id.lv_my_carlock), true);
		assertEquals("解除绑定", text(row(waitShown(list, "九号车位")), R.id.btn_cancle_bind));
		shared = row(waitShown(list, "八号车位"));
		// Checked again after the pull, since the row view may be reused and could keep the other
		// kind's label.
		assertEquals("删除", text(shared, R.id.btn_cancle_bind));
		shared.findViewById(R.id.btn_cancle_bind).performClick();
		// confirm returns the dialog's message, which differs for a shared row (cancel sharing)
		// and an owned one (unbind).
		assertEquals("确定取消分享？", confirm());
		waitToast("取消分享成功");
		assertTrue(shown(list, "八号车位").isEmpty());
		// Cancelling the share also drops the stall from the friend's server list; the owner keeps
		// it until the unbind below.
		assertFalse(call("stall/individuallist").toString().contains("八号车位"));

		logIn(owner);
		list = openMyCarport().findViewById(R.id.fragment_content);
		row(waitShown(list, "八号车位")).findViewById(R.id.btn_cancle_bind).performClick();
		assertEquals("确定解除绑定？", confirm());
		waitToast("解除绑定成功");
		assertTrue(shown(list, "八号车位").isEmpty());
		assertFalse(call("stall/individuallist").toString().contains("八号车位"));
	}

	@Test
	public void withoutACompanyBookingTheCardStaysHiddenAndTheLockClosed() throws Exception {
		logIn(newUser());
		MainActivity main = openMyCarport();
		click(main, R.id.tv_company_parking);
		View company = main.getSupportFragmentManager().findFragmentByTag("companyParkingFragment").getView();
		assertSame(main.findViewById(R.id.fragment_content), company.getParent());
		// The company sub-tab has loaded once UserInfoBean's company carport is non-empty; with no
		// booking the card stays INVISIBLE.
		waitFor(() -> !UserInfoBean.getInstance().getCompanyCarport().isEmpty());
		assertEquals(View.INVISIBLE, company.findViewById(R.id.ll_view).getVisibility());
		company.findViewById(R.id.btn_company_contral).performClick();
		// The control button then only toasts an error and starts no activity.
		waitToast("对不起，车锁信息有误，暂时不能操作");
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void offlineAPullOfTheCompanyCardEndsItsSpinner() throws Exception {
		logIn(newUser());
		MainActivity main = openMyCarport();
		click(main, R.id.tv_company_parking);
		waitFor(() -> !UserInfoBean.getInstance().getCompanyCarport().isEmpty());
		PullToRefreshScrollView card = (PullToRefreshScrollView) main.findViewById(R.id.sc);
		// The network is dropped only after the card has loaded, so it is the pull that fails; the
		// toast and a stopped spinner show that this failure path ends the refresh.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		pull(card, true);
		waitToast("对不起，请检查网络是否正常");
		assertFalse(card.isRefreshing());
	}

	@Test
	public void aRecreatedTabKeepsOneOfEachSubTab() throws Exception {
		logIn("13900000001");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
		click(controller.get(), R.id.rl_mycarport);
		waitShown(controller.get().findViewById(R.id.fragment_content), "王家车位");
		click(controller.get(), R.id.tv_company_parking);
		waitFor(() -> !UserInfoBean.getInstance().getCompanyCarport().isEmpty());
		// turned: the restored tab selects its first sub-tab again, over the restored sub-tabs
		controller.recreate();
		idle();
		// Fragments are counted by class so that duplicates would be caught. Exactly one of each
		// must exist, with the personal one shown and the company one hidden.
		List<Fragment> personal = new ArrayList<Fragment>(), company = new ArrayList<Fragment>();
		for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
			if (f instanceof PersonalParkingFragment) {
				personal.add(f);
			} else if (f instanceof CompanyParkingFragment) {
				company.add(f);
			}
		}
		assertEquals(1, personal.size());
		assertEquals(1, company.size());
		assertFalse(personal.get(0).isHidden());
		assertTrue(company.get(0).isHidden());
	}
}
