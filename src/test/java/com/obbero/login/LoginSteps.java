/*
 * Shared static steps for the account tests. They reach two static fields by reflection.
 * logInOnScreen builds a real LoginActivity and returns once it either finishes or shows a toast,
 * leaving the caller to tell success from refusal. restart clears the UserInfoBean singleton field
 * and reruns MyApplication.onCreate. withoutConnection swaps AnsynHttpRequest's static
 * OkHttpClient for one whose every DNS lookup fails, and puts the old client back even when the
 * steps throw.
 */
package com.obbero.login;

import static com.obbero.AppTestBase.click;
import static com.obbero.AppTestBase.type;
import static com.obbero.AppTestBase.waitFor;
import static com.obbero.AppTestBase.waitToast;

import android.app.Activity;
import android.content.Intent;

import com.obbero.KeepCoolProject.R;
import com.obbero.application.MyApplication;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.keepcool.model.UserInfoBean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.UnknownHostException;

import okhttp3.OkHttpClient;

/** Steps of the account tests: a tap answered by a toast, logging in through LoginActivity, a restart, a lost connection. */
public class LoginSteps {

	/** Taps a view and waits until the screen shows the given toast. */
	public static void clickForToast(Activity activity, int id, String toast) throws Exception {
		// Without the reset, a matching toast left by an earlier step would end the wait at once.
		ShadowToast.reset();
		click(activity, id);
		waitToast(toast);
	}

	/** Opens LoginActivity with the given intent (null: a plain start), types and taps 登录, waits for the answer. */
	public static LoginActivity logInOnScreen(Intent intent, String phone, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_password, password);
		// Reset after typing and before the tap, so any toast seen by the wait below comes from
		// this login.
		ShadowToast.reset();
		click(login, R.id.btn_login);
		// Success shows as the activity finishing and a refusal as any toast, so both outcomes end
		// the wait.
		waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
		return login;
	}

	/** A new process: the session singleton is gone and MyApplication starts again. */
	public static void restart() throws Exception {
		Field f = UserInfoBean.class.getDeclaredField("userInfoBean");
		f.setAccessible(true);
		// A static field, so the target object is null; this drops the session the singleton held.
		f.set(null, null);
		((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
	}

	/**
	 * Like Runnable, but it may throw checked exceptions, so steps can wait, type and call the
	 * server.
	 */
	public interface Step {
		void run() throws Exception;
	}

	/** Runs the steps while the phone's connection is lost: every request the app sends fails as no server can be reached. */
	public static void withoutConnection(Step steps) throws Exception {
		Field f = AnsynHttpRequest.class.getDeclaredField("client");
		f.setAccessible(true);
		// Kept so the finally block can restore the app's own client.
		Object client = f.get(null);
		// UnknownHostException in the DNS step is what OkHttp sees with no network. None of the
		// old client's other settings are copied to this one.
		f.set(null, new OkHttpClient.Builder().dns(host -> {
			throw new UnknownHostException(host);
		}).build());
		try {
			steps.run();
		} finally {
			f.set(null, client);
		}
	}
}
