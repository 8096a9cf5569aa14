/*
 * Downloads an APK from the "url" extra on a background thread into DOWNLOAD_PATH, shows progress
 * in a notification, and opens the package installer when the download finishes. The worker thread
 * only writes the progress field and posts message codes. mHandler, built on the thread that
 * creates the service, updates or cancels the notification, shows toasts, starts the install and
 * stops the service. createNotification runs before the thread starts because the handler needs
 * builder and notificationManager.
 */
package com.obbero.utils;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.obbero.KeepCoolProject.R;
import com.obbero.http.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends Service {

	private String path;
	private int progress;
	private String fileName = "keepcool.apk";
	/**
	 * These codes are the msg.what values that the download thread posts to mHandler.
	 */
	private static final int DOWN = 0;// 下载中
	private static final int URL_ERROR = 1;
	private static final int NET_ERROR = 2;
	private static final int DOWNLOAD_SUCCESS = 3;
	private NotificationCompat.Builder builder;
	private NotificationManager notificationManager;
	/**
	 * Every download is written to the same file name here, replacing the previous one.
	 */
	public static final String DOWNLOAD_PATH = Constant.SDCARD_PATH + "/downloads/";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * A Handler made without a Looper binds to the creating thread, so the notification and toast
	 * calls run there, not on the download thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case URL_ERROR:
                ToastUtil.makeShortText(DownloadService.this, "下载地址错误");
				break;
			case DOWN:
				// Notification id 100 is shared by every notify and cancel call, so progress
				// updates replace a single notification.
				builder.setProgress(100, progress, false).setContentText(progress + "%");
				notificationManager.notify(100, builder.build());
				break;
			case NET_ERROR:
				ToastUtil.makeShortText(DownloadService.this, "请检查网络!");
				notificationManager.cancel(100);
				stopSelf();
				break;
			case DOWNLOAD_SUCCESS:
				notificationManager.cancel(100);
				File file = new File(DOWNLOAD_PATH, fileName);
				installApk(DownloadService.this, file);
				stopSelf();
				break;
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent starts nothing and shows no error.
		if (intent != null) {
			path = intent.getStringExtra("url");
			if (StringUtil.isEmpty(path)) {
				mHandler.sendEmptyMessage(URL_ERROR);
			} else {
				// The path must literally end in ".apk"; "x.apk?v=2" is rejected as a URL error.
				if (path.endsWith(".apk")) {
					createNotification();
					new DownloadThread().start();
				} else {
					mHandler.sendEmptyMessage(URL_ERROR);
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 创建下载通知
	 */
	public void createNotification() {
		builder = new NotificationCompat.Builder(this);
		builder.setContentTitle("正在下载：酷停");
		builder.setSmallIcon(R.mipmap.ic_launcher);
		builder.setOngoing(true);
		builder.setProgress(100, progress, false).setContentText(progress + "%");
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(100, builder.build());

	}

	class DownloadThread extends Thread {
		@Override
		public void run() {
			long mFinished = 0;
			HttpURLConnection conn = null;
			InputStream input = null;
			FileOutputStream fos = null;
			try {
				// 链接网络，并记录状态码
				URL url = new URL(path);
				conn = (HttpURLConnection) url.openConnection();
				// The connection attempt gives up after 3 seconds and lands in the catch block as
				// NET_ERROR.
				conn.setConnectTimeout(3000);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Charser", "GBK,utf-8;q=0.7,*;q=0.3");

				// 创建下载目录
				File file;

				File dir = new File(DOWNLOAD_PATH);
				if (!dir.exists()) {
					// 创建目录
					dir.mkdirs();
				}

				file = new File(DOWNLOAD_PATH, fileName);

				// Any status other than 200 is reported as a network error and no file is opened.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					fos = new FileOutputStream(file);
					// The length is -1 when the server sends none, and then the progress check
					// below never updates the notification.
					int length = conn.getContentLength();
					input = conn.getInputStream();
					// 开始下载
					byte[] buffer = new byte[1024];
					int len;
					long time = System.currentTimeMillis();
					while ((len = input.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						mFinished += len;
						// Updates are limited to about one per second; for example 512 KB received
						// of 2 MB gives (524288/2097152)*100 = 25.
						if (length > 0 && System.currentTimeMillis() - time > 1000) {
							time = System.currentTimeMillis();
							progress = (int) (((float) mFinished / length) * 100);
							mHandler.sendEmptyMessage(DOWN);
						}

					}
					// Only reached after read returns -1, so a stream that ends without an
					// exception counts as a finished download.
					mHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);
				} else {
					mHandler.sendEmptyMessage(NET_ERROR);

				}

			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(NET_ERROR);

			} finally {

				try {
					if (conn != null) {
						conn.disconnect();
					}
					if (input != null) {
						input.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();

				}

			}
		}
	}

    /**
     * 安装下载完成的apk
     */
    public static void installApk(Context context, File file) {
        Intent installApkIntent = new Intent();
        // NEW_TASK is needed because the activity may be started from a service context that has
        // no task of its own.
        installApkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installApkIntent.setAction(Intent.ACTION_VIEW);
        installApkIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");// 打开Apk文件
        context.startActivity(installApkIntent);
    }

}
