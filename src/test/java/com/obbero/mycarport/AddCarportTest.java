/*
 * Drives ParkingInfoActivity, the new-carport form opened from the my-carport tab. The lock id
 * comes from ScanQRActivity. The test emits a preview surface change, reads the scanner's private
 * camera by reflection and feeds it a generated NV21 frame holding a QR code, then hands the
 * scanner's result back to the form. Type and floor are chosen on wheel popups and the city prefix
 * on a dialog grid. After submit, the new row must appear in the list with the typed values and in
 * the stored carports. A lock id that is too short, and a lock already bound, both keep the form
 * open.
 */
package com.obbero.mycarport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obbero.KeepCoolProject.MainActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.keepcool.mycarport.ParkingInfoActivity;
import com.obbero.keepcool.mycarport.ScanQRActivity;
import com.obbero.keepcool.mycarport.WebViewActivity;
import com.zennovio.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Adding a carport and its lock, the lock id read from the lock's QR code by the camera, and
 * submitting a new carport for review.
 */
@Config(qualifiers = "w360dp-h1000dp")
public class AddCarportTest extends MyCarportTestBase {

	@Test
	public void addACarportWithTheLockIdReadFromItsQrCode() throws Exception {
		logIn(newUser());
		MainActivity main = openMyCarport();
		main.findViewById(R.id.tv_add_carlock).performClick();
		Intent add = started(main, ParkingInfoActivity.class);
		// visible() shows the activity's window, on top of creating and resuming it.
		ParkingInfoActivity info = Robolectric.buildActivity(ParkingInfoActivity.class, add).setup().visible().get();

		info.findViewById(R.id.rl_lock_id).performClick();
		Intent scan = started(info, ScanQRActivity.class);
		ScanQRActivity scanner = Robolectric.buildActivity(ScanQRActivity.class, scan).setup().get();
		SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.sv_preview);
		// The surface change is emitted before the camera field is read. The frame is then built
		// at the camera's own preview size, so decoding sees the dimensions it expects.
		shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBX_8888, 360, 480);
		// camera is a private field of ScanQRActivity, read by reflection to reach its shadow.
		Field field = ScanQRActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(scanner);
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame("A4:C1:38:08:00:11", size.width, size.height));
		// One decoded frame is enough: the scanner finishes and the camera is released.
		assertTrue(scanner.isFinishing());
		assertTrue(shadowOf(camera).isReleased());
		shadowOf(info).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		assertEquals("A4:C1:38:08:00:11", text(info, R.id.tv_lock_id));

		type(info, R.id.et_lock_name, "九号车位");
		type(info, R.id.et_parking_position, "测试路 9号");
		type(info, R.id.et_parking_num, "d9");
		type(info, R.id.et_user_name, "王先生");
		// Item 1 of the type wheel also sets the floor to 1B; item 2 of the floor wheel then gives
		// 3B.
		pick(info, R.id.tv_parking_type, 1);
		assertEquals("地下停车场", text(info, R.id.tv_parking_type));
		assertEquals("1B", text(info, R.id.tv_parking_floor));
		pick(info, R.id.tv_parking_floor, 2);
		assertEquals("3B", text(info, R.id.tv_parking_floor));
		info.findViewById(R.id.tv_city).performClick();
		View cities = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		GridView grid = (GridView) cities.findViewById(R.id.gridView);
		// performItemClick with a null view at position 3 picks the province prefix 鲁.
		grid.performItemClick(null, 3, 3);
		cities.findViewById(R.id.tv_sure_city).performClick();
		assertEquals("鲁", text(info, R.id.tv_city));

		info.findViewById(R.id.btn_submit_add).performClick();
		waitToast("车位添加成功");
		assertTrue(info.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		shadowOf(main).receiveResult(add, Activity.RESULT_OK, null);
		View row = row(waitShown(main.getWindow().getDecorView(), "九号车位"));
		assertEquals("车锁ID：A4:C1:38:08:00:11", text(row, R.id.tv_lock_id));
		// The lock number typed as d9 is shown in upper case as D9.
		assertEquals("车锁号：D9", text(row, R.id.tv_lock_num));
		assertEquals("未审核", text(row, R.id.tv_check_state));
		// stored looks up the carports record whose mac is this lock id and expects its type to be
		// 1.
		assertEquals("1", stored("carports", "mac", "A4:C1:38:08:00:11", "type"));
	}

	@Test
	public void aLockIdShorterThanAMacIsRefused() throws Exception {
		logIn("13900000001");
		ParkingInfoActivity info = Robolectric.buildActivity(ParkingInfoActivity.class).setup().get();
		type(info, R.id.et_lock_name, "车位");
		type(info, R.id.et_parking_position, "测试路");
		type(info, R.id.et_parking_num, "A1");
		// Sixteen characters, one short of the 17 in a colon-separated MAC, are refused before
		// anything is sent.
		type(info, R.id.tv_lock_id, "A4:C1:38:00:01:1");
		info.findViewById(R.id.btn_submit_add).performClick();
		waitToast("请输入正确的地锁编码或扫码");
		// 17 characters pass the check: the server then refuses a lock that is bound already.
		type(info, R.id.tv_lock_id, "A4:C1:38:00:01:11");
		info.findViewById(R.id.btn_submit_add).performClick();
		waitToast("该车锁已被绑定");
		assertFalse(info.isFinishing());
	}

	@Test
	public void submitANewCarportForReview() throws Exception {
		logIn(newUser());
		call("stall/addstall", "lock_id", "A4:C1:38:08:00:12", "type", "2", "name", "十号车位", "num", "C10",
				"address", "测试路 10号", "user_name", "");
		MainActivity main = openMyCarport();
		View screen = main.getWindow().getDecorView();
		// Clicking the row's check-state text opens the review page in WebViewActivity.
		row(waitShown(screen, "十号车位")).findViewById(R.id.tv_check_state).performClick();
		Intent review = started(main, WebViewActivity.class);
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, review).setup().get();
		assertEquals("http://backend.example/index.php?r=default/login/registerAgreement&type=2",
				shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl());

		web.findViewById(R.id.btn_submit_add).performClick();
		waitToast("提交成功");
		assertTrue(web.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
		shadowOf(main).receiveResult(review, Activity.RESULT_OK, null);
		// After the result and idle, the row must read 审核中, and the server list must hold statue
		// "2".
		idle();
		assertEquals("审核中", text(row(shown(screen, "十号车位").get(0)), R.id.tv_check_state));
		assertTrue(call("stall/individuallist").toString().contains("\"statue\":\"2\""));
	}

	/** Opens a picker, turns its wheel to an item and confirms. */
	private static void pick(Activity activity, int id, int item) {
		activity.findViewById(id).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((WheelView) popup.getContentView().findViewById(R.id.wv_option)).setCurrentItem(item);
		popup.getContentView().findViewById(R.id.tv_pop_confirm).performClick();
	}

	/** A camera preview frame (NV21) that shows a QR code holding text. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		// The QR code is encoded at the full frame size, so each matrix cell maps to exactly one
		// luma byte.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
		// NV21 is a full-size Y plane followed by an interleaved VU plane a quarter that size, so
		// width*height*3/2 bytes in all; 360 by 480, for example, gives 259200.
		byte[] nv21 = new byte[width * height * 3 / 2];
		// A value of 128 makes the chroma neutral, leaving the luma alone to carry the code.
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Dark modules get luma 16 and light ones 235, the ends of the video luma range.
				nv21[y * width + x] = (byte) (code.get(x, y) ? 16 : 235);
			}
		}
		return nv21;
	}
}
