package com.obbero.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbero.KeepCoolProject.MainActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.keepcool.mine.UpdateNameActivity;
import com.obbero.keepcool.mine.UserInfoActivity;
import com.obbero.keepcool.model.UserInfoBean;
import com.zennovio.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J06: the avatar, sex and nickname of the profile screen. */
public class ProfileTest extends MineTestBase {

	@Test
	public void avatarFromAlbumIsCroppedUploadedSavedAndShownOnMine() throws Exception {
		String phone = newUser();
		signIn(phone);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.rl_mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.get().findViewById(R.id.rl_userinfo).performClick();
		Intent open = next(main.get());
		assertEquals(UserInfoActivity.class.getName(), open.getComponent().getClassName());
		main.pause().stop();
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, open).setup().get();
		info.findViewById(R.id.rl_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals("content://media/external/images/media/7", crop.intent.getData().toString());
		Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF3366CC);
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitFor(() -> !UserInfoBean.getInstance().getImg().isEmpty());
		String img = UserInfoBean.getInstance().getImg();
		assertTrue(img, img.startsWith("http://api.host.example/Uploads/Picture/"));
		assertTrue(fetch(img).length > 0);
		assertEquals(img, api("login/login", "telephone", phone, "password", "123456").getString("img"));

		// the camera gives its picture to the same crop
		info.findViewById(R.id.rl_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_takephoto).performClick();
		ShadowActivity.IntentForResult take = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.intent.getAction());
		shadowOf(info).receiveResult(take.intent, Activity.RESULT_OK, null);
		Uri shot = shadowOf(info).getNextStartedActivityForResult().intent.getData();
		assertEquals(take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), shot);

		info.finish();
		main.start().resume();
		final ImageView head = (ImageView) main.get().findViewById(R.id.iv_head);
		waitFor(() -> head.getDrawable() != null);
	}

	@Test
	public void sexFromThePickerAndNicknameAreSaved() throws Exception {
		String phone = newUser();
		signIn(phone);
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		info.findViewById(R.id.rl_sex).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((WheelView) pop.getContentView().findViewById(R.id.wv_option)).setCurrentItem(1);
		pop.getContentView().findViewById(R.id.tv_pop_confirm).performClick();
		final TextView sex = (TextView) info.findViewById(R.id.tv_sex);
		waitFor(() -> "女".equals(sex.getText().toString()));
		assertEquals("女", UserInfoBean.getInstance().getSex());

		info.findViewById(R.id.rl_nickname).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("酷停用户", edit.intent.getStringExtra("nickname"));
		final UpdateNameActivity update = Robolectric.buildActivity(UpdateNameActivity.class, edit.intent).setup().get();
		EditText name = (EditText) update.findViewById(R.id.et_nickname);
		assertEquals("酷停用户", name.getText().toString());
		name.setText("  ");
		update.findViewById(R.id.rl_right).performClick();
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		assertFalse(update.isFinishing());
		name.setText("小王");
		update.findViewById(R.id.rl_right).performClick();
		waitFor(update::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
		shadowOf(info).receiveResult(edit.intent, Activity.RESULT_OK, null);
		assertEquals("小王", ((TextView) info.findViewById(R.id.tv_nickname)).getText().toString());

		JSONObject saved = api("login/login", "telephone", phone, "password", "123456");
		assertEquals("小王", saved.getString("name"));
		assertEquals("2", saved.getString("sex"));
	}
}
