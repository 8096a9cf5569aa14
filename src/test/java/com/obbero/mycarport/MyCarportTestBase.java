package com.obbero.mycarport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.obbero.AppTestBase;
import com.obbero.KeepCoolProject.MainActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.http.ObserverCallBack;
import com.obbero.keepcool.model.UserInfoBean;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import server.ReplacementServer;

/**
 * Issue 8 helpers: a server call as the app makes it, a new user logged in, and finding shown views
 * by their text.
 */
public abstract class MyCarportTestBase extends AppTestBase {

	static final String HOST = "http://api.host.example/index.php?r=default/";

	/** Posts through the app's AnsynHttpRequest and returns the reply's body. */
	static String call(String action, String... keyValues) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", UserInfoBean.getInstance().getUid());
		map.put("token", UserInfoBean.getInstance().getToken());
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		final String[] body = new String[1];
		AnsynHttpRequest.requestGetOrPost(2, HOST + action, map, new ObserverCallBack() {
			public void onStartHttp() {
			}

			public void onLoadingHttp(long total, long current, boolean isUploading) {
			}

			public void onSuccessHttp(String response, int requestType) {
				body[0] = response;
			}

			public void onFailureHttp(HttpException error, String msg) {
				body[0] = "failed: " + msg;
			}

			public void onConflict() {
			}

			public void onUserRemove() {
			}
		}, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return body[0] != null;
			}
		});
		return body[0];
	}

	/** Registers a new user with the SMS code the server sent and logs them in. */
	static void loginNewUser(String phone) throws Exception {
		call("login/sendcode", "telephone", phone, "type", "1");
		call("login/register", "telephone", phone, "code", ReplacementServer.lastCode(phone), "password", "123456",
				"repassword", "123456");
		logIn(phone);
	}

	/** Opens tab 2 of a new MainActivity as a user taps it. */
	static MainActivity openMyCarport() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		main.findViewById(R.id.rl_mycarport).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Waits until a view under root shows text, and returns it. */
	static TextView waitShown(final View root, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !shown(root, text).isEmpty();
			}
		});
		return shown(root, text).get(0);
	}

	/** The list row that holds a view. */
	static View row(View view) {
		while (!(view.getParent() instanceof ListView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Waits for a toast with this text. */
	static void waitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Taps the right button of the confirm dialog on screen and returns the question it asked. */
	static String confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		String question = text(dialog.getWindow().getDecorView(), R.id.tv_content);
		dialog.findViewById(R.id.btn_right).performClick();
		return question;
	}

	/** A field of the record the replacement server keeps in a list, found by another field. */
	static Object stored(String list, String key, String value, String field) throws Exception {
		for (Object record : (List<?>) read(ReplacementServer.class, null, list)) {
			if (value.equals(read(record.getClass(), record, key))) {
				return read(record.getClass(), record, field);
			}
		}
		return null;
	}

	static Object read(Class<?> c, Object object, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(object);
	}

	/** The shown views under root whose text equals text. */
	static List<TextView> shown(View root, String text) {
		List<TextView> found = new ArrayList<TextView>();
		collect(root, text, found);
		return found;
	}

	private static void collect(View view, String text, List<TextView> found) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			found.add((TextView) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text, found);
			}
		}
	}
}
