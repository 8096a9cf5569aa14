package com.obbero.login;

import static com.obbero.AppTestBase.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.obbero.KeepCoolProject.R;
import com.obbero.application.MyApplication;
import com.obbero.keepcool.model.UserInfoBean;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.ReplacementServer;

/** Steps the account tests share: typing, clicking, logging in through LoginActivity, a new account. */
public class LoginSteps {

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Taps a view and waits until the screen shows the given toast. */
	public static void clickForToast(Activity activity, int id, final String toast) throws Exception {
		ShadowToast.reset();
		click(activity, id);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return toast.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Opens LoginActivity with the given intent (null: a plain start), types and taps 登录, waits for the answer. */
	public static LoginActivity logInOnScreen(Intent intent, String phone, String password) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_password, password);
		ShadowToast.reset();
		click(login, R.id.btn_login);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing() || ShadowToast.getLatestToast() != null;
			}
		});
		return login;
	}

	/** Registers an account on the server, and binds a plate to it when one is given. */
	public static void newUser(String phone, String password, String plate) throws Exception {
		post("login/sendcode", "telephone", phone, "type", "1");
		post("login/register", "telephone", phone, "code", ReplacementServer.lastCode(phone), "password", password,
				"repassword", password);
		if (plate != null) {
			JSONObject login = post("login/login", "telephone", phone, "password", password);
			post("homepage/binding", "uid", login.getString("uid"), "token", login.getString("token"), "license", plate,
					"license_name", "张三", "license_telephone", phone);
		}
	}

	/** A new process: the session singleton is gone and MyApplication starts again. */
	public static void restart() throws Exception {
		Field f = UserInfoBean.class.getDeclaredField("userInfoBean");
		f.setAccessible(true);
		f.set(null, null);
		((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
	}

	private static JSONObject post(String action, String... keyValues) throws Exception {
		FormBody.Builder form = new FormBody.Builder();
		for (int i = 0; i < keyValues.length; i += 2) {
			form.add(keyValues[i], keyValues[i + 1]);
		}
		Request request = new Request.Builder().url("http://backend.example/index.php?r=default/" + action)
				.post(form.build()).build();
		JSONObject reply = new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
		if (reply.getInt("state") != 1) {
			throw new AssertionError(action + ": " + reply);
		}
		return reply;
	}
}
