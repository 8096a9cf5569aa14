package com.obbero;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obbero.keepcool.model.UserInfoBean;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import server.ReplacementServer;

/**
 * Starts the replacement server once and gives each test the saved session of its own fresh
 * application (UserInfoBean and EventBus are process-wide singletons).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@BeforeClass
	public static void startServer() {
		ReplacementServer.start();
	}

	@Before
	public void freshSingletons() throws Exception {
		reset(UserInfoBean.class, "userInfoBean");
		reset(org.simple.eventbus.EventBus.class, "sDefault");
		UserInfoBean.getInstance().getAccess();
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
}
