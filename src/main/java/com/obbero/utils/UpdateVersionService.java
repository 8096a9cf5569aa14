/*
 * Downloads an APK from a URL into the app directory and opens the system installer, showing
 * progress in notification 1000. Creating the object starts everything: createNotification posts
 * an ongoing notification and starts downloadApkThread. That thread writes the file and sends
 * DOWN, DOWN_FINISH or DOWN_ERROR to handler, which reads the shared progress and fileSavePath
 * fields. Because handler uses the no-argument constructor, the object must be created on a thread
 * with a Looper, normally the main thread.
 */
package com.obbero.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.obbero.KeepCoolProject.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateVersionService {
	private Notification notification;
	private static final int DOWN = 1;
	private static final int DOWN_FINISH = 0;
	private static final int DOWN_ERROR = 2;
	public static boolean cancelUpdate = false;
	private String fileSavePath;
	private String urlapk;
	/**
	 * The download thread writes this and handler reads it when the message is handled, so the
	 * value may already be newer than when it was sent.
	 */
	private int progress;
	private Context context;
	/**
	 * The name is fixed, so each download overwrites the previous file.
	 */
	private String apkName = "daijia_user.apk";
	private NotificationManager notificationManager;
	private NotificationCompat.Builder builder;

	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DOWN:
				// Only multiples of 5 update the notification, which limits notify calls; any
				// percentage that is jumped over is skipped.
				if (progress % 5 == 0) {
					builder.setProgress(100, progress, false).setContentText(progress + "%");
					notificationManager.notify(1000, builder.build());
				}
				break;
			case DOWN_FINISH:
				File apkfile = new File(fileSavePath, apkName);
				// Installs only if the file exists; otherwise the ongoing notification stays.
				if (apkfile.exists()) {
					notificationManager.cancel(1000);
					installAPK(apkfile);
				}
				break;
			case DOWN_ERROR:
				notification = builder.setContentTitle("示例应用").setContentText("下载失败").build();
				// Assigning flags replaces the ongoing flag set on the builder, so the user can
				// dismiss the failure notice.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notificationManager.notify(1000, notification);
				break;
			}
		};
	};

	public UpdateVersionService(Context context, String urlapk) {
		this.context = context;
		this.urlapk = urlapk;
		createNotification();
	}

	private void installAPK(File apkfile) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is required because context may not be an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		context.startActivity(i);
	}

	@SuppressWarnings("deprecation")
	public void createNotification() {
		builder = new NotificationCompat.Builder(context);
		builder.setContentTitle("正在下载：示例应用");
		builder.setSmallIcon(R.mipmap.ic_launcher);
		builder.setAutoCancel(false).setOngoing(true);
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(1000, builder.build());
		new downloadApkThread().start();
	}

	public class downloadApkThread extends Thread {
		public void run() {
			super.run();
			try {
				// Without mounted external storage, the download is reported as an error at once.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					fileSavePath = Utils.getAppDir(context);
					URL url = new URL(urlapk);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setReadTimeout(5000);
					conn.setRequestMethod("GET");
					conn.setRequestProperty("Charser", "GBK,utf-8;q=0.7,*;q=0.3");
					// Content length is -1 when the server does not send it; the length > 0 check
					// then skips progress updates and avoids dividing by zero.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					File file = new File(fileSavePath);
					if (!file.exists()) {
						file.mkdirs();
					}
					File apkFile = new File(fileSavePath, apkName);
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					byte buf[] = new byte[1024];

					while (true) {
						int numread = is.read(buf);
						if (numread == -1) {
							break;
						}
						fos.write(buf, 0, numread);
						count += numread;
						if (length > 0) {
							// For example, 512 of 2048 bytes gives 0.25 * 100 = 25.
							progress = (int) (((float) count / length) * 100);
							Message message = handler.obtainMessage(DOWN);
							handler.sendMessage(message);
						}
					}
					fos.close();
					is.close();
					Message message = handler.obtainMessage(DOWN_FINISH);
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage(DOWN_ERROR);
					handler.sendMessage(message);
				}
			} catch (MalformedURLException e) {
				Message message = handler.obtainMessage(DOWN_ERROR);
				handler.sendMessage(message);
				e.printStackTrace();
			} catch (IOException e) {
				Message message = handler.obtainMessage(DOWN_ERROR);
				handler.sendMessage(message);
				e.printStackTrace();
			}
		}
	}
}
