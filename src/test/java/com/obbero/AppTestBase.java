/*
 * Base class for Robolectric tests of the app against a local replacement server. A custom runner
 * lets all sandboxes share the server classes, start() is called before each test class, and
 * before each test the UserInfoBean and EventBus singletons are cleared and the app's SD-card
 * folder is deleted. Helpers post forms to server actions, sign users up and in the way the app
 * does, and drive the main looper while waiting for replies. Others feed simulated GPS fixes to
 * location listeners and drive views, dialogs and started activities.
 */
package com.obbero;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;


import com.obbero.KeepCoolProject.R;
import com.obbero.http.Constant;
import com.obbero.http.ParserFactory;
import com.obbero.keepcool.model.UserInfoBean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.ReplacementServer;

/**
 * Starts the replacement server once and gives each test the saved session of its own fresh
 * application (UserInfoBean and EventBus are process-wide singletons); the steps all tests share.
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
			// doNotAcquirePackage leaves classes under server. to the normal class loader, so
			// every sandbox sees the same static server state instead of its own copy.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("server.").build();
		}
	}

	/**
	 * One client serves every request, so its connection pool is shared across tests.
	 */
	private static final OkHttpClient HTTP = new OkHttpClient();
	private static final Random RANDOM = new Random();

	@BeforeClass
	public static void startServer() {
		ReplacementServer.start();
	}

	@Before
	public void freshSingletons() throws Exception {
		// Setting the static fields to null makes the next getInstance build a new object. The
		// names must match those classes' fields, or getDeclaredField throws NoSuchFieldException.
		reset(UserInfoBean.class, "userInfoBean");
		reset(org.simple.eventbus.EventBus.class, "sDefault");
		// Builds the fresh UserInfoBean right after the reset, before any test code runs.
		UserInfoBean.getInstance().getAccess();
		// The app's folder on the SD card is fixed at the first test's storage; each test starts
		// without it, as on a new device.
		delete(new File(Constant.SDCARD_PATH));
	}

	/**
	 * Deletes depth first, because File.delete fails on a non-empty directory. A missing path
	 * gives null children and a failed delete, and both are ignored.
	 */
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
		// Uses ten seconds of wall-clock time, not Robolectric time, because the replies come from
		// real threads.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first runs whatever those threads posted to the main looper before the
			// condition is checked.
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Posts a form to an action of the replacement server (login/login, ...), as the app does; returns the reply. */
	public static JSONObject post(String action, String... keyValues) throws Exception {
		FormBody.Builder form = new FormBody.Builder();
		// keyValues alternate key and value, and an odd count throws
		// ArrayIndexOutOfBoundsException at the last key.
		for (int i = 0; i < keyValues.length; i += 2) {
			form.add(keyValues[i], keyValues[i + 1]);
		}
		Request request = new Request.Builder().url("https://api.host.example/index.php?r=default/" + action)
				.post(form.build()).build();
		// Runs synchronously on the test thread; a body that is not a JSON object makes JSONObject
		// throw.
		return new JSONObject(HTTP.newCall(request).execute().body().string());
	}

	/** Calls an action as the signed-in user (its uid and token added); the call must succeed. */
	public static JSONObject call(String action, String... keyValues) throws Exception {
		String[] all = new String[keyValues.length + 4];
		// uid and token go first, so call("a", "k", "v") posts uid, token, k, v in that order.
		System.arraycopy(new String[]{"uid", UserInfoBean.getInstance().getUid(), "token", UserInfoBean.getInstance().getToken()}, 0, all, 0, 4);
		System.arraycopy(keyValues, 0, all, 4, keyValues.length);
		JSONObject reply = post(action, all);
		// A reply whose state is not 1 fails the test with the action and the reply in the
		// message.
		assertEquals(action + ": " + reply, 1, reply.getInt("state"));
		return reply;
	}

	/** Registers a new user, password 123456, with the SMS code the server sent; returns the phone. */
	public static String newUser() throws Exception {
		// "135" plus eight random digits padded with zeros, e.g. 42 gives 13500000042.
		String phone = "135" + String.format("%08d", RANDOM.nextInt(100000000));
		post("login/sendcode", "telephone", phone, "type", "1");
		// The code comes from the server's record of the last code sent to this phone, so sendcode
		// must run first.
		JSONObject reply = post("login/register", "telephone", phone, "code", ReplacementServer.lastCode(phone),
				"password", "123456", "repassword", "123456");
		assertEquals(reply.toString(), 1, reply.getInt("state"));
		return phone;
	}

	/** Logs a user in on the server and saves the session as LoginActivity does; returns the login reply. */
	public static JSONObject logIn(String phone) throws Exception {
		JSONObject reply = post("login/login", "telephone", phone, "password", "123456");
		// The reply goes through the app's own parser and is stored together with the phone, so
		// later code sees the same session that a real login leaves.
		Bundle bundle = ParserFactory.parserLogin(reply.toString());
		assertEquals(reply.toString(), 1, bundle.getInt("state"));
		bundle.putString("phone", phone);
		UserInfoBean.getInstance().setAccess(bundle);
		return reply;
	}

	/** Reads a page or file of the replacement server. */
	public static byte[] fetch(String url) throws Exception {
		return HTTP.newCall(new Request.Builder().url(url).build()).execute().body().bytes();
	}

	/**
	 * Takes the steps, if any, and waits until the condition holds, while a receiver with satellites
	 * in view gives GPS fixes at the place to the location clients listening. AMap's client answers
	 * with whichever comes first, GPS or its network location, which fails here on AMap's own threads
	 * in real time. So the receiver, on a thread of its own, hands a fix to each client the moment it
	 * starts listening (the shadow would post it to a looper that AMap's network location keeps busy),
	 * and one to each every 200 ms. AMap hands on no GPS fix before SystemClock.elapsedRealtime()
	 * passes its interval (2 s), which a device's clock long has but Robolectric's starts near 0 in
	 * each test, so the clock is first moved past 2 s.
	 */
	public static void gpsFixes(final double latitude, final double longitude, Runnable steps, Callable<Boolean> until)
			throws Exception {
		// Permissions are granted first so that the location clients can register for updates.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		final LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		if (SystemClock.elapsedRealtime() < 2000) {
			// For example, at 300 ms the main looper is idled 1700 ms further, which also runs any
			// tasks due in between.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000 - SystemClock.elapsedRealtime()));
		}
		final AtomicBoolean inView = new AtomicBoolean(true);
		Thread receiver = new Thread(new Runnable() {
			public void run() {
				List<LocationListener> listened = new ArrayList<LocationListener>();
				long round = 0;
				while (inView.get()) {
					List<LocationListener> listening;
					try {
						// Copying can throw when the app changes the list on another thread
						// meanwhile; that round is then retried.
						listening = new ArrayList<LocationListener>(shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER));
					} catch (RuntimeException changedMeanwhile) {
						continue;
					}
					// all becomes true every 200 ms; otherwise only listeners that are new since
					// the last round get a fix. round starts at 0, so the first pass reaches every
					// listener.
					boolean all = System.currentTimeMillis() - round >= 200;
					for (LocationListener listener : listening) {
						if (all || !listened.contains(listener)) {
							listener.onLocationChanged(fix(latitude, longitude));
						}
					}
					round = all ? System.currentTimeMillis() : round;
					// Remembering this round's list lets the next round spot newcomers.
					listened = listening;
					try {
						// The 1 ms pause keeps a new listener's first fix nearly immediate.
						Thread.sleep(1);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		receiver.start();
		try {
			if (steps != null) {
				steps.run();
			}
			long end = System.currentTimeMillis() + 30000;
			while (System.currentTimeMillis() < end) {
				// Idles, checks, then sleeps 50 ms of real time and advances looper time by 200
				// ms, so both real-threaded work and delayed main-looper tasks move forward.
				shadowOf(Looper.getMainLooper()).idle();
				if (until.call()) {
					return;
				}
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			}
			throw new AssertionError("nothing came of the GPS fixes");
		} finally {
			// Stops and joins the receiver even when steps or the condition throw, so it cannot
			// call listeners during a later test.
			inView.set(false);
			receiver.join();
		}
	}

	private static Location fix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// Altitude, accuracy, a satellites count and both timestamps give the fix the fields a GPS
		// fix normally carries.
		fix.setAltitude(25);
		fix.setAccuracy(5);
		Bundle extras = new Bundle();
		extras.putInt("satellites", 9);
		fix.setExtras(extras);
		fix.setTime(System.currentTimeMillis());
		// The elapsed-realtime stamp comes from the Robolectric clock that was moved past 2 s.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return fix;
	}

	/** Drags a pull-to-refresh view (a list or a scroll view) down (from the top) or up (from the end) and lets it go. */
	public static void pull(View list, boolean down) {
		// Presses at the centre, makes ten moves of 30 px each 10 ms apart, and releases 300 px
		// from the start; a dy of -300 pulls up instead.
		float x = list.getWidth() / 2f, y = list.getHeight() / 2f, dy = down ? 300 : -300;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity screen, int id) {
		// Searches the decor view, so ids anywhere in the window are found.
		return text(screen.getWindow().getDecorView(), id);
	}

	public static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	public static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Idling lets work posted by the click run before the test goes on.
		idle();
	}

	/** The activity the screen started last, which must be of the given class. */
	public static Intent started(Activity from, Class<?> screen) {
		// getNextStartedActivity removes the intent from the queue, so each call returns the next
		// one. When there is none, the assertion fails against a null name.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
		return intent;
	}

	/** Builds and starts the activity an intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		// setup() takes the activity through create, start and resume, so the returned activity is
		// ready for interaction.
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/** Waits for a toast with this text. */
	public static void waitToast(String text) throws Exception {
		// Only the newest toast is compared, so an earlier toast with this text no longer counts
		// once another appears.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps the right button (yes) of the dialog on screen and returns the question it asked, if it asks one. */
	public static String confirm() {
		idle();
		// the newest dialog with buttons: a wait dialog may open after it (tab 0 asks for lots once its location fails)
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		Dialog dialog = shown.get(shown.size() - 1);
		// Walks back from the newest dialog until one has btn_right; when none has it, i drops
		// below 0 and get throws IndexOutOfBoundsException.
		for (int i = shown.size() - 1; dialog.findViewById(R.id.btn_right) == null; ) {
			dialog = shown.get(--i);
		}
		TextView question = (TextView) dialog.findViewById(R.id.tv_content);
		dialog.findViewById(R.id.btn_right).performClick();
		// Returns null when the dialog has no tv_content.
		return question == null ? null : question.getText().toString();
	}
}
