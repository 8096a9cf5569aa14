/*
 * Tests of the lock control screen over the app's Bluetooth classes, with LockTestApplication
 * supplying the service binder. Each test installs a FakeLock for a MAC and binding phone and
 * opens ParkingControlActivity through connect, which turns Bluetooth on and accepts the connect
 * dialog. The tests then tap the lower and raise buttons and read toasts, drawable resource ids
 * and the lock's raised, clock and battery fields. The order-mode test also checks the order state
 * and balance through ReplacementServer, and the events posted to EventBus. resetLockState runs
 * before each test.
 */
package com.obbero.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbero.AppTestBase;
import com.obbero.KeepCoolProject.MainActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.keepcool.mine.MyOrderActivity;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.keepcool.mycarport.ParkingControlActivity;
import com.obbero.utils.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lock.FakeLock;
import server.ReplacementServer;

/**
 * ParkingControlActivity drives the lock stand-in over the app's Bluetooth classes,
 * in free mode (a lock of 我的车位) and in order mode (from the booked and in-use order cards).
 */
@Config(application = LockTestApplication.class)
public class ParkingLockTest extends AppTestBase {
	static final String MAC = "AA:BB:CC:DD:EE:01", PHONE = "13900000001";

	/** Statics of the Bluetooth classes outlive each test's application. */
	@Before
	public void resetLockState() {
		// Every test starts unconnected, with no bound address and the default-connect value at
		// zero.
		ServiceBluetooth.isConnected = false;
		BluetoothConfig.bindAddress = null;
		BluetoothConfig.DEFAULT_CONNECT = 0;
	}

	/** Opens the control screen with Bluetooth on and accepts "是否立即连接地锁设备". */
	static ActivityController<ParkingControlActivity> connect(Intent intent) {
		// Bluetooth is enabled before setup, so the screen goes straight to the connect dialog
		// instead of asking to enable Bluetooth, which is the other test's path.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ActivityController<ParkingControlActivity> screen = Robolectric.buildActivity(ParkingControlActivity.class, intent).setup();
		// The dialog is accepted first, and idle then runs the queued connection work.
		confirm();
		idle();
		return screen;
	}

	static Intent lockIntent() {
		// A free-mode intent built from the class constants MAC and PHONE.
		return new Intent(RuntimeEnvironment.getApplication(), ParkingControlActivity.class)
				.putExtra("stall_lock", MAC).putExtra("bind_phone", PHONE);
	}

	static int picture(Activity a, int id) {
		// getCreatedFromResId gives the resource id the image was loaded from, so callers compare
		// it with R.drawable ids.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void freeModeConnectsThenLowersAndRaisesTheLock() throws Exception {
		// 王先生's first carport in 我的车位 (tab 2): 王家车位, lock A4:C1:38:00:01:11
		logIn(PHONE);
		// The lock is installed under the first carport's MAC, with PHONE as its binding phone.
		FakeLock lock = new FakeLock("A4:C1:38:00:01:11", PHONE).install();
		lock.battery = 100;
		FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.rl_mycarport);
		final ListView list = ((PullToRefreshListView) main.findViewById(R.id.lv_my_carlock)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() > 2); // rows and the pull-to-refresh header/footer
		// The wrapped adapter is indexed from the first data row, so the header adds no offset
		// here.
		View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
		assertEquals("王家车位", text(row, R.id.tv_lock_name));
		row.findViewById(R.id.btn_control_parking).performClick();
		Activity screen = connect(started(main, ParkingControlActivity.class)).get();
		assertEquals("设备已连接", text(screen, R.id.textView2));
		assertEquals("剩余电量100%", text(screen, R.id.tv_battery));
		assertEquals(R.drawable.shengqi, picture(screen, R.id.iv_sheng_jiang));
		// the lock's clock was set to now: yy MM dd HH mm ss as hex
		Calendar now = DateUtil.getTodayDate(), set = (Calendar) now.clone();
		// clock is twelve hex digits, two for each field. A pair such as 0C reads as 12, the year
		// is added to 2000, and the month is lowered by one because Calendar months start at 0.
		int[] f = new int[6];
		for (int i = 0; i < 6; i++) {
			f[i] = Integer.parseInt(lock.clock.substring(2 * i, 2 * i + 2), 16);
		}
		set.set(2000 + f[0], f[1] - 1, f[2], f[3], f[4], f[5]);
		// The test allows up to a minute between the moment the lock's clock was set and this
		// check.
		assertTrue(lock.clock, Math.abs(now.getTimeInMillis() - set.getTimeInMillis()) < 60000);

		click(screen, R.id.iv_jiang);
		assertFalse(lock.raised);
		assertEquals("地锁下降成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.xiajiang, picture(screen, R.id.iv_sheng_jiang));
		// Lowering a lock that is already down reports failure.
		click(screen, R.id.iv_jiang);
		assertEquals("地锁下降失败", ShadowToast.getTextOfLatestToast());
		click(screen, R.id.iv_sheng);
		assertTrue(lock.raised);
		assertEquals("地锁上升成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.shengqi, picture(screen, R.id.iv_sheng_jiang));
	}

	@Test
	public void bluetoothOffAsksToSwitchItOnAndARefusalClosesTheScreen() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		Activity screen = Robolectric.buildActivity(ParkingControlActivity.class, lockIntent()).setup().get();
		// The request to enable Bluetooth is captured here, so its result can be delivered later.
		ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
		assertEquals(MyBlueToolManager.REQUEST_ENABLE_BT, ask.requestCode);
		// Before any connection, a tap on lower only gives the not-connected toast.
		click(screen, R.id.iv_jiang);
		assertEquals("设备未连接，请连接设备", ShadowToast.getTextOfLatestToast());

		// RESULT_CANCELED stands for the user refusing, which must toast and finish the screen.
		shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
		assertEquals("您没有开启蓝牙，已退出车位控制界面", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	/** What the order screens would be told through EventBus. */
	public static class Tags {
		/**
		 * Records each tagged event with its tag in the order received, so the whole sequence is
		 * compared as one string.
		 */
		final List<String> got = new ArrayList<String>();

		@Subscriber(tag = "tag_order_booking")
		void booking(String s) {
			got.add("booking " + s);
		}

		@Subscriber(tag = "tag_order_using")
		void using(String s) {
			got.add("using " + s);
		}
	}

	/** Taps 控制车锁 on an order card of 我的订单 and returns the screen it opens. */
	static Intent controlFrom(FragmentActivity orders, String card) throws Exception {
		// card is the tag of the order fragment. The button is awaited because it only becomes
		// visible once that card has loaded its order.
		final View button = orders.getSupportFragmentManager().findFragmentByTag(card).getView()
				.findViewById(R.id.btn_control_carlock);
		waitFor(() -> button.getVisibility() == View.VISIBLE);
		button.performClick();
		return started(orders, ParkingControlActivity.class);
	}

	@Test
	public void orderModeLoweringStartsTheOrderAndRaisingEndsIt() throws Exception {
		// 李女士 books 王先生's hourly carport (rent 21, 5 元/h, lock A4:C1:38:00:01:11) with auto-pay on
		String phone = "13900000002";
		logIn(phone);
		// The auto-pay setting is changed on the server and in the local UserInfoBean with the
		// same value, so the two agree.
		call("center/autopay", "autopay", "0");
		UserInfoBean.getInstance().setAutopay("0");
		// The order_id from the booking is used later to read the order's state on the server.
		String orderId = call("homepage/prorderindivalstall", "rent_id", "21").getString("order_id");
		// The balance before the order is taken so the charge can be checked.
		double before = ReplacementServer.balance(phone);
		final FakeLock lock = new FakeLock("A4:C1:38:00:01:11", PHONE).install();

		final FragmentActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ActivityController<ParkingControlActivity> booked = connect(controlFrom(orders, "noPayingFragment"));
		click(booked.get(), R.id.iv_jiang);
		waitFor(() -> !lock.raised);
		// Lowering the lock from the booked card must move the order to working on the server.
		assertEquals("working", ReplacementServer.orderState(orderId));
		click(booked.get(), R.id.iv_back);
		booked.pause().stop().destroy();

		ReplacementServer.advanceClock(9000); // 2.5 h, billed as 3 h
		click(orders, R.id.tv_finish_pay); // 正在使用
		Activity screen = connect(controlFrom(orders, "finishPayingFragment")).get();
		click(screen, R.id.iv_sheng);
		waitFor(() -> lock.raised);
		assertEquals("done", ReplacementServer.orderState(orderId));
		// 9000 seconds is 2.5 h, billed as 3 h at 5 per hour, so 15 is deducted.
		assertEquals(before - 15, ReplacementServer.balance(phone), 0.001);
		// The local account must hold the new balance as String.valueOf of the same double.
		assertEquals(String.valueOf(before - 15), UserInfoBean.getInstance().getAccount());
		// Ending the order by raising the lock closes the control screen.
		assertTrue(screen.isFinishing());
		Tags tags = new Tags();
		// registerSticky delivers the sticky events already posted, so this late subscriber still
		// receives both tags.
		EventBus.getDefault().registerSticky(tags);
		idle();
		assertEquals("[booking 1, using 4]", tags.got.toString());
		// The auto-pay setting is put back for the tests that run after this one.
		call("center/autopay", "autopay", "1"); // as seeded, for other tests
	}
}
