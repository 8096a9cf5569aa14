package com.obbero;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.obbero.http.Constant;
import com.obbero.http.ParserFactory;
import com.obbero.http.UrlConfig;
import com.obbero.keepcool.model.UserInfoBean;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.ReplacementServer;

/**
 * Starts the replacement server once and gives each test the saved session of its own fresh
 * application (UserInfoBean and EventBus are process-wide singletons).
 */
@RunWith(AppTestBase.Runner.class)
public abstract class AppTestBase {

	/** Keeps the server's classes out of the sandboxes, so every sandbox shares one running server. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("server.").build();
		}
	}

	@BeforeClass
	public static void startServer() {
		ReplacementServer.start();
	}

	@Before
	public void freshSingletons() throws Exception {
		reset(UserInfoBean.class, "userInfoBean");
		reset(org.simple.eventbus.EventBus.class, "sDefault");
		UserInfoBean.getInstance().getAccess();
		// The app's folder on the SD card is fixed at the first test's storage; each test starts
		// without it, as on a new device.
		delete(new File(Constant.SDCARD_PATH));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	private static void reset(Class<?> c, String field) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main looper until the condition holds: replies arrive from OkHttp's threads. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Drags a pull-to-refresh list down (from the top) or up (from the end) and lets it go. */
	public static void pull(PullToRefreshListView list, boolean down) {
		float x = list.getWidth() / 2f, y = list.getHeight() / 2f, dy = down ? 300 : -300;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** Logs a seed user in on the server and saves the session as LoginActivity does. */
	public static void logIn(String phone) throws Exception {
		Request request = new Request.Builder().url(UrlConfig.LOGIN).post(new FormBody.Builder()
				.add("telephone", phone).add("password", "123456").build()).build();
		Bundle bundle = ParserFactory.parserLogin(
				new OkHttpClient().newCall(request).execute().body().string());
		bundle.putString("phone", phone);
		UserInfoBean.getInstance().setAccess(bundle);
	}
}
