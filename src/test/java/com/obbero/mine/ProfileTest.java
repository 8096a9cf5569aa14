/*
 * Runs the profile screens end to end against the server. Each test makes a new user with newUser
 * and logIn, builds the activity under test with Robolectric, clicks its views and hands results
 * back by hand with receiveResult. It then checks both the screen and the account that a second
 * logIn returns. The avatar goes through a chooser dialog, the camera or the album, then a crop,
 * and ends in UserInfoBean. Sex and nickname go through a wheel popup and UpdateNameActivity, and
 * the plate goes through AddPlateActivity, the auto-pay switch and a long-press unbind.
 */
package com.obbero.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.obbero.KeepCoolProject.MainActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.keepcool.mine.AddPlateActivity;
import com.obbero.keepcool.mine.MyPlateNumberActivity;
import com.obbero.keepcool.mine.UpdateNameActivity;
import com.obbero.keepcool.mine.UserInfoActivity;
import com.obbero.keepcool.model.UserInfoBean;
import com.zennovio.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile's avatar, sex and nickname; my plate: bind, auto-pay, unbind. */
public class ProfileTest extends MineTestBase {

	/**
	 * Clicks the photo row, clicks the given item in the chooser dialog that opens, and returns
	 * the activity that item started for a result. The item id chooses between camera and album,
	 * so callers assert on the returned intent's action.
	 */
	static IntentForResult photoFrom(UserInfoActivity info, int item) {
		info.findViewById(R.id.rl_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(item).performClick();
		return shadowOf(info).getNextStartedActivityForResult();
	}

	@Test
	public void avatarIsCroppedUploadedSavedAndShownOnMine() throws Exception {
		String phone = newUser();
		logIn(phone);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.rl_mine).performClick();
		idle();
		main.get().findViewById(R.id.rl_userinfo).performClick();
		// The intent MainActivity started is used to build UserInfoActivity in its own controller,
		// because Robolectric records started activities without launching them.
		Intent open = next(main.get());
		// Main is paused and stopped as if the profile screen covered it; the end of the test
		// starts and resumes it again and waits for the head image.
		main.pause().stop();
		ActivityController<UserInfoActivity> screen = Robolectric.buildActivity(UserInfoActivity.class, open).setup();
		UserInfoActivity info = screen.get();

		IntentForResult take = photoFrom(info, R.id.tv_takephoto);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.intent.getAction());
		shadowOf(info).receiveResult(take.intent, Activity.RESULT_OK, null);
		// The camera result carries no data, so the crop request must point at the uri the capture
		// intent named in EXTRA_OUTPUT.
		assertEquals(take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), shadowOf(info).getNextStartedActivityForResult().intent.getData());
		// the screen recreated (a rotation) while the camera is open: the photo still goes to the crop
		take = photoFrom(info, R.id.tv_takephoto);
		// recreate gives a new activity instance, so info is reassigned. The result is then
		// delivered with the old request code, and the assert needs the new instance to still crop
		// the uri the old one handed to the camera.
		info = screen.recreate().get();
		shadowOf(info).callOnActivityResult(take.requestCode, Activity.RESULT_OK, null);
		assertEquals(take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), shadowOf(info).getNextStartedActivityForResult().intent.getData());

		IntentForResult pick = photoFrom(info, R.id.tv_album);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(photo, crop.intent.getData());
		// The crop hands its image back as the "data" extra; here that is a 300 by 300 ARGB
		// bitmap.
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The upload finishes later, so the test polls until UserInfoBean has an image, then logs
		// in again and expects the server to hold the same value.
		waitFor(() -> !UserInfoBean.getInstance().getImg().isEmpty());
		assertEquals(UserInfoBean.getInstance().getImg(), logIn(phone).getString("img"));

		info.finish();
		main.start().resume();
		ImageView head = (ImageView) main.get().findViewById(R.id.iv_head);
		// The head ImageView on the Mine tab only gets a drawable once the image has loaded, hence
		// a wait instead of a direct assert.
		waitFor(() -> head.getDrawable() != null);
	}

	@Test
	public void sexFromThePickerAndNickname() throws Exception {
		String phone = newUser();
		logIn(phone);
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		info.findViewById(R.id.rl_sex).performClick();
		// The sex picker is a PopupWindow, not a dialog, so it is found through the application
		// shadow's latest popup.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((WheelView) pop.getContentView().findViewById(R.id.wv_option)).setCurrentItem(1);
		pop.getContentView().findViewById(R.id.tv_pop_confirm).performClick();
		// Wheel item 1 is confirmed and the screen must show 女; further down, the saved account
		// records this as sex "2".
		waitFor(() -> "女".equals(text(info, R.id.tv_sex)));

		info.findViewById(R.id.rl_nickname).performClick();
		IntentForResult edit = shadowOf(info).getNextStartedActivityForResult();
		UpdateNameActivity update = Robolectric.buildActivity(UpdateNameActivity.class, edit.intent).setup().get();
		EditText name = (EditText) update.findViewById(R.id.et_nickname);
		// The editor opens holding the current name, which is the default a new user gets.
		assertEquals("酷停用户", name.getText().toString());
		// Whitespace-only input must give a toast and leave the editor open.
		name.setText("  ");
		update.findViewById(R.id.rl_right).performClick();
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		assertFalse(update.isFinishing());
		name.setText("小王");
		update.findViewById(R.id.rl_right).performClick();
		waitFor(update::isFinishing);
		// Only the editor's result code goes back, with null data, so UserInfoActivity has to show
		// the new name without reading it from the result intent.
		shadowOf(info).receiveResult(edit.intent, shadowOf(update).getResultCode(), null);
		assertEquals("小王", text(info, R.id.tv_nickname));
		assertEquals("女", UserInfoBean.getInstance().getSex());
		JSONObject saved = logIn(phone);
		assertEquals("小王", saved.getString("name"));
		assertEquals("2", saved.getString("sex"));
	}

	@Test
	public void bindAPlateSwitchAutoPayAndUnbind() throws Exception {
		String phone = newUser();
		logIn(phone);
		MyPlateNumberActivity plates = Robolectric.buildActivity(MyPlateNumberActivity.class).setup().get();
		View card = plates.findViewById(R.id.ll_my_plate), add = plates.findViewById(R.id.btn_add_plate);
		// The plate card stays hidden until a plate is bound, and the add button takes its place.
		assertFalse(shown(card));
		add.performClick();
		IntentForResult open = shadowOf(plates).getNextStartedActivityForResult();
		AddPlateActivity form = Robolectric.buildActivity(AddPlateActivity.class, open.intent).setup().get();
		type(form, R.id.et_driver_name, "张三");
		type(form, R.id.et_plate_num, "A12345");
		type(form, R.id.et_phone, "13812345678");
		form.findViewById(R.id.tv_provincial_capital).performClick();
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
		// populateItems lays out the grid's children so that getChildAt(4) returns a real view for
		// the item click.
		shadowOf(grid).populateItems();
		// Position 4 gives the province prefix 鄂, which the asserts below join with A12345 into
		// 鄂A12345.
		grid.performItemClick(grid.getChildAt(4), 4, 4);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure_city).performClick();
		form.findViewById(R.id.btn_confirm).performClick();
		waitFor(form::isFinishing);
		// The form's result code and intent go back to the plate list by hand, since Robolectric
		// does not route results between activities it built separately.
		shadowOf(plates).receiveResult(open.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		assertTrue(shown(card));
		assertEquals("鄂A12345", text(plates, R.id.tv_plate_number));
		assertEquals("张三", text(plates, R.id.tv_driver_name));
		assertEquals("鄂A12345", call("homepage/carid").getString("license"));

		idle();
		View sw = plates.findViewById(R.id.sw_pay);
		// The switch gets a touch down and up at the same point rather than performClick, so the
		// change passes through its touch handling. Auto-pay must then read "0" both locally and
		// on the server.
		sw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		sw.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
		waitFor(() -> "0".equals(UserInfoBean.getInstance().getAutopay()));
		assertEquals("0", logIn(phone).getString("autopay"));

		// A long press asks for confirmation. After the unbind, the add button shows again, the
		// local plate number is empty and homepage/carid reports no license.
		card.performLongClick();
		confirm();
		waitFor(() -> shown(add));
		assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", UserInfoBean.getInstance().getOrder_plate_number());
		assertEquals("", call("homepage/carid").getString("license"));
	}
}
