package com.obbero.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.obbero.KeepCoolProject.MainActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.keepcool.mine.MyLeaseActivity;
import com.obbero.keepcool.mine.MyMessageActivity;
import com.obbero.keepcool.mine.MyOrderActivity;
import com.obbero.keepcool.mine.MyPlateNumberActivity;
import com.obbero.keepcool.mine.SettingActivity;
import com.obbero.keepcool.mine.UserInfoActivity;
import com.obbero.keepcool.model.UserInfoBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Tab 3 "mine": its rows, the wallet row that stays closed, and J32 call customer service. */
public class MineTabTest extends MineTestBase {

	static MainActivity mineTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rl_mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	static ConnectivityManager network() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@Test
	public void rowsOpenTheirScreensAndTheWalletStaysClosed() throws Exception {
		String phone = newUser();
		signIn(phone);
		MainActivity main = mineTab();
		assertEquals(phone, ((TextView) main.findViewById(R.id.tv_phone)).getText().toString());
		assertEquals("酷停用户", ((TextView) main.findViewById(R.id.tv_username)).getText().toString());
		int[] rows = {R.id.rl_userinfo, R.id.rl_myplatenumber, R.id.rl_mymessage, R.id.rl_mylease, R.id.rl_myorder, R.id.rl_setting};
		Class<?>[] screens = {UserInfoActivity.class, MyPlateNumberActivity.class, MyMessageActivity.class, MyLeaseActivity.class,
				MyOrderActivity.class, SettingActivity.class};
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), next(main).getComponent().getClassName());
		}
		main.findViewById(R.id.rl_mywallet).performClick();
		assertEquals("对不起，此功能暂不能使用", ShadowToast.getTextOfLatestToast());
		assertEquals(null, next(main));
	}

	@Test
	public void customerServiceNumberIsKeptAndDialled() throws Exception {
		signIn(newUser());
		NetworkInfo net = network().getActiveNetworkInfo();
		shadowOf(network()).setActiveNetworkInfo(null);
		MainActivity offline = mineTab();
		offline.findViewById(R.id.rl_contact).performClick();
		assertEquals("对不起，请您稍后联系", ShadowToast.getTextOfLatestToast());
		assertEquals(null, next(offline));

		String tel = "tel:" + api("login/servertelephone").getString("telephone");
		shadowOf(network()).setActiveNetworkInfo(net);
		MainActivity main = mineTab();
		waitFor(() -> !UserInfoBean.getInstance().getServerPhone().isEmpty());
		main.findViewById(R.id.rl_contact).performClick();
		Intent dial = next(main);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(tel, dial.getDataString());

		shadowOf(network()).setActiveNetworkInfo(null);
		MainActivity later = mineTab();
		later.findViewById(R.id.rl_contact).performClick();
		assertEquals(tel, next(later).getDataString());
	}
}
