/*
 * Reads a QR code from the camera preview. The camera opens once the preview surface is ready,
 * each preview frame goes to a ZXing QR reader, and the first decoded text is returned as the
 * activity result. The camera is released on pause, on surface loss and on success. The null check
 * in surfaceChanged reopens it when the screen returns.
 */
package com.obbero.keepcool.mycarport;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obbero.KeepCoolProject.BaseActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.customview.TitleBar;
import com.obbero.utils.ToastUtil;

/**
 * 扫描地锁二维码: 从相机预览帧中识别二维码, 以"car_lock_id"返回识别出的地锁编号
 */
public class ScanQRActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private TitleBar titleBar;
	private SurfaceView svPreview;
	private Camera camera;
	private Camera.Size previewSize;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_qr);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		svPreview = (SurfaceView) findViewById(R.id.sv_preview);
		titleBar.setTopBarClickListener(this);
		svPreview.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	/**
	 * 预览界面准备好后打开相机(每次回到本界面都会再调用)
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// surfaceChanged can fire more than once for one surface; the guard stops a second
		// Camera.open while a camera is held.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			// Rotates only what is shown; frames in onPreviewFrame keep the sensor's orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			// Read once here; every later frame is decoded assuming this width and height.
			previewSize = camera.getParameters().getPreviewSize();
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			closeCamera();
			ToastUtil.makeShortText(this, "无法打开相机,请检查相机权限");
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	/**
	 * 预览帧为NV21格式, 前 宽x高 个字节就是亮度
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
				0, 0, previewSize.width, previewSize.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			// Closing first clears the preview callback, so no later frame sends a second result.
			closeCamera();
			Intent intent = new Intent();
			intent.putExtra("car_lock_id", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			// 这一帧没有识别出二维码, 等下一帧
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeCamera();
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before stopping so no frame reaches onPreviewFrame with a
			// released camera; setting camera to null makes repeat calls do nothing.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
