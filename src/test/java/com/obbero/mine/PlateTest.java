package com.obbero.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.obbero.KeepCoolProject.R;
import com.obbero.keepcool.mine.AddPlateActivity;
import com.obbero.keepcool.mine.MyPlateNumberActivity;
import com.obbero.keepcool.model.UserInfoBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J13, J14: bind a plate from my plate screen, switch auto-pay, unbind with a long press. */
public class PlateTest extends MineTestBase {

	@Test
	public void bindSwitchAutoPayAndUnbind() throws Exception {
		String phone = newUser();
		signIn(phone);
		final MyPlateNumberActivity plates = Robolectric.buildActivity(MyPlateNumberActivity.class).setup().get();
		View card = plates.findViewById(R.id.ll_my_plate);
		View add = plates.findViewById(R.id.btn_add_plate);
		assertFalse(shown(card));
		add.performClick();
		ShadowActivity.IntentForResult open = shadowOf(plates).getNextStartedActivityForResult();
		final AddPlateActivity form = Robolectric.buildActivity(AddPlateActivity.class, open.intent).setup().get();
		((EditText) form.findViewById(R.id.et_driver_name)).setText("张三");
		((EditText) form.findViewById(R.id.et_plate_num)).setText("A12345");
		((EditText) form.findViewById(R.id.et_phone)).setText("13812345678");
		form.findViewById(R.id.tv_provincial_capital).performClick();
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
		assertEquals(29, grid.getAdapter().getCount());
		shadowOf(grid).populateItems();
		grid.performItemClick(grid.getChildAt(4), 4, 4);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure_city).performClick();
		assertEquals("鄂", ((TextView) form.findViewById(R.id.tv_provincial_capital)).getText().toString());
		form.findViewById(R.id.btn_confirm).performClick();
		waitFor(form::isFinishing);
		ShadowActivity result = shadowOf(form);
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		shadowOf(plates).receiveResult(open.intent, Activity.RESULT_OK, result.getResultIntent());
		assertTrue(shown(card));
		assertEquals("鄂A12345", ((TextView) plates.findViewById(R.id.tv_plate_number)).getText().toString());
		assertEquals("张三", ((TextView) plates.findViewById(R.id.tv_driver_name)).getText().toString());
		assertEquals("鄂A12345", call("homepage/carid").getString("license"));

		// a tap on the switch turns auto-pay on ("0")
		View sw = plates.findViewById(R.id.sw_pay);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		sw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		sw.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
		waitFor(() -> "0".equals(UserInfoBean.getInstance().getAutopay()));
		assertEquals("0", api("login/login", "telephone", phone, "password", "123456").getString("autopay"));
		signIn(phone);

		card.performLongClick();
		confirm();
		waitFor(() -> shown(add));
		assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
		assertFalse(shown(card));
		assertEquals("", UserInfoBean.getInstance().getOrder_id());
		assertEquals("", UserInfoBean.getInstance().getOrder_plate_number());
		assertEquals("", call("homepage/carid").getString("license"));
	}
}
