/*
 * Exercises the settings screen. Each test logs in a new user through settings(), clicks a row and
 * follows whatever it starts: a dialog, a service, a web page or an activity. The update test goes
 * from the red dot through the update dialog to DownloadService, its progress notification and the
 * install intent, and compares the downloaded file with what the server serves. The feedback test
 * reads the server's feedback log at the end.
 */
package com.obbero.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.obbero.KeepCoolProject.R;
import com.obbero.keepcool.mine.QuestionBackActivity;
import com.obbero.keepcool.mine.SettingActivity;
import com.obbero.keepcool.mine.WebActivity;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.utils.DownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import server.ReplacementServer;

/** The version check and update download, the two web pages, and feedback. */
public class SettingsTest extends MineTestBase {

	/**
	 * Logs in a new user, builds SettingActivity and calls replied before returning, so callers
	 * only inspect the screen after that.
	 */
	static SettingActivity settings() throws Exception {
		logIn(newUser());
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		replied();
		return a;
	}

	@Test
	public void newVersionShowsRedDotAndDownloadsTheUpdate() throws Exception {
		SettingActivity a = settings();
		assertTrue(shown(a.findViewById(R.id.iv_red_point)));
		a.findViewById(R.id.rl_version).performClick();
		// A ProgressDialog can be the latest dialog while the version is checked; the wait passes
		// it and stops at the update AlertDialog.
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("发现新版本", shadowOf(update).getTitle().toString());
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(shown(a.findViewById(R.id.iv_red_point)));
		Application app = RuntimeEnvironment.getApplication();
		Intent start = null;
		// Keeps the last started intent whose component is DownloadService and ignores any other
		// service; start stays null if there was none.
		for (Intent i : shadowOf(app).getAllStartedServices()) {
			start = DownloadService.class.getName().equals(i.getComponent().getClassName()) ? i : start;
		}

		// Robolectric records started services without running them, so the service is built by
		// hand from that intent and given flags 0 and start id 1.
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The progress notification is read under id 100 with a maximum of 100, and it must be
		// gone once the install activity has started.
		Notification progress = shadowOf(nm).getNotification(100);
		assertEquals("正在下载：酷停", progress.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file the install intent points at must match, byte for byte, what fetch returns for
		// the service's url extra.
		assertArrayEquals(fetch(start.getStringExtra("url")), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertNull(shadowOf(nm).getNotification(100));
	}

	@Test
	public void latestVersionIsSaid() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The app's versionCode is raised to 2 before the screen opens; then no red dot shows and
		// the version row only toasts.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		SettingActivity a = settings();
		assertFalse(shown(a.findViewById(R.id.iv_red_point)));
		a.findViewById(R.id.rl_version).performClick();
		waitToast("当前已是最新版本");
	}

	@Test
	public void guideAndAboutPagesOpenInWebActivity() throws Exception {
		SettingActivity a = settings();
		int[] rows = {R.id.rl_novice_notes, R.id.rl_about_us};
		String[] titles = {"新手须知", "关于我们"};
		// Both rows open WebActivity. For each, the title bar and the <title> of the page at the
		// loaded url must equal that row's title.
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			WebActivity page = open(started(a, WebActivity.class));
			assertEquals(titles[i], text(page, R.id.tv_title));
			String url = shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl();
			assertTrue(new String(fetch(url), "UTF-8").contains("<title>" + titles[i] + "</title>"));
		}
	}

	@Test
	public void feedbackIsSentAndEmptyTextRefused() throws Exception {
		SettingActivity a = settings();
		a.findViewById(R.id.rl_question_back).performClick();
		QuestionBackActivity q = open(started(a, QuestionBackActivity.class));
		q.findViewById(R.id.rl_right).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) q.findViewById(R.id.et_idea)).setText("地图上的停车场太少");
		// The counter shows the typed length out of 200: the nine characters entered give 9/200.
		assertEquals("9/200", text(q, R.id.tv_length));
		q.findViewById(R.id.rl_right).performClick();
		waitFor(q::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The server's feedback log keeps each entry as the phone, a colon, a space, then the
		// text.
		assertTrue(ReplacementServer.feedback().contains(UserInfoBean.getInstance().getPhone() + ": 地图上的停车场太少"));
	}
}
