/*
 * Tests that a failed update download ends cleanly. The settings screen's update prompt is
 * accepted, and the DownloadService start it records is replayed while every connection goes
 * through a local proxy that closes each socket at once. The test then expects the 请检查网络! toast,
 * no notification under id 100, and the service stopped by itself. The default ProxySelector is
 * shared by the whole JVM, so a finally block puts it back and closes the proxy socket.
 */
package com.obbero.utils;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.obbero.AppTestBase;
import com.obbero.KeepCoolProject.R;
import com.obbero.keepcool.mine.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/** The update download (DownloadService, started from 设置's 立即更新). */
public class DownloadServiceTest extends AppTestBase {

	/** The phone's connection breaks off: each connection is closed before any answer comes. */
	static class LostConnection extends ProxySelector {
		/**
		 * Port 0 takes any free port, and binding to loopback keeps the socket off the network.
		 */
		final ServerSocket dead = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());

		LostConnection() throws IOException {
			// Closing dead makes accept throw, which ends this thread.
			new Thread(() -> {
				while (true) {
					try {
						dead.accept().close();
					} catch (IOException e) {
						return;
					}
				}
			}).start();
		}

		/**
		 * Every URI goes to the dead socket as an HTTP proxy, for any client that asks the default
		 * ProxySelector.
		 */
		public List<Proxy> select(URI uri) {
			return Collections.singletonList(new Proxy(Proxy.Type.HTTP, dead.getLocalSocketAddress()));
		}

		public void connectFailed(URI uri, SocketAddress sa, IOException e) {
		}
	}

	@Test
	public void aDownloadCutOffEndsItsNotificationAndTheService() throws Exception {
		logIn(newUser());
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The screen checks the version when it opens, so the test waits for that dialog to close;
		// otherwise the latest dialog could still be that one when the prompt is looked for.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the version check on opening
		settings.findViewById(R.id.rl_version).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Application app = RuntimeEnvironment.getApplication();
		Intent start = null;
		// The last recorded DownloadService start wins; start stays null if none was recorded.
		for (Intent i : shadowOf(app).getAllStartedServices()) {
			start = DownloadService.class.getName().equals(i.getComponent().getClassName()) ? i : start;
		}

		ProxySelector proxies = ProxySelector.getDefault();
		LostConnection lost = new LostConnection();
		ProxySelector.setDefault(lost);
		DownloadService service;
		try {
			service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1).get();
			waitToast("请检查网络!");
		} finally {
			ProxySelector.setDefault(proxies);
			lost.dead.close();
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(100));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
