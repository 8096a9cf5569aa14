/*
 * Drives logging in, registering, password reset, resending a lost code, logging out and the saved
 * session through the app's activities and the server. Each test starts from a fresh user from
 * newUser or a fixed number, then checks both the screens (toasts, finishing, started intents,
 * results) and the UserInfoBean singleton that holds the session. Tests that call restart then
 * check that the session and start-up path are read back.
 */
package com.obbero.login;

import static com.obbero.login.LoginSteps.clickForToast;
import static com.obbero.login.LoginSteps.logInOnScreen;
import static com.obbero.login.LoginSteps.restart;
import static com.obbero.login.LoginSteps.withoutConnection;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;

import com.obbero.AppTestBase;
import com.obbero.KeepCoolProject.MainActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.customview.MyDialog;
import com.obbero.keepcool.mine.SettingActivity;
import com.obbero.keepcool.mine.WebActivity;
import com.obbero.keepcool.model.UserInfoBean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.ReplacementServer;

/** Logging in, registering, a new password, logging out and the saved session, each driven through the app's own screens against the replacement server. */
public class AccountTest extends AppTestBase {

	@Test
	public void logInFromATabSavesTheSessionAndLoadsThePlate() throws Exception {
		String phone = newUser();
		JSONObject account = post("login/login", "telephone", phone, "password", "123456");
		// A plate is bound before logging in so the test can tell when login has also loaded the
		// user's details.
		post("homepage/binding", "uid", account.getString("uid"), "token", account.getString("token"), "license", "鄂A12345",
				"license_name", "张三", "license_telephone", phone);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.rl_mine);
		// A logged-out tap on the mine tab asks for LoginActivity for a result; the test builds
		// that screen from the same intent and clears the queue so later checks see only new
		// starts.
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).clearNextStartedActivities();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();

		// Checks run in order: phone first, then password, then the server's answer.
		clickForToast(login, R.id.btn_login, "请输入手机号");
		type(login, R.id.et_phone, phone);
		clickForToast(login, R.id.btn_login, "请输入密码");
		type(login, R.id.et_password, "abc124");
		// A wrong password keeps the screen open and leaves the session empty.
		clickForToast(login, R.id.btn_login, "手机号或密码错误");
		assertFalse(login.isFinishing());
		assertFalse(UserInfoBean.getInstance().isLogin());
		assertEquals("", UserInfoBean.getInstance().getToken());

		type(login, R.id.et_password, "123456");
		click(login, R.id.btn_login);
		// The plate arrives after login succeeds, so waiting for it also waits for the rest of the
		// user's details.
		waitFor(() -> "鄂A12345".equals(UserInfoBean.getInstance().getOrder_plate_number()));
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertNull(shadowOf(login).getNextStartedActivity());
		UserInfoBean user = UserInfoBean.getInstance();
		assertTrue(user.isLogin());
		assertEquals(phone, user.getPhone());
		assertEquals(32, user.getToken().length());
		assertEquals("张三", user.getOrder_name());

		// MainActivity hands the result to its listener (MainFragment asks the server for a running order).
		shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);
		waitFor(() -> "未使用".equals(text(main.findViewById(R.id.title_bar), R.id.tv_right)));
		click(main, R.id.rl_mine);
		// Logged in now, so the mine tab shows its fragment and asks for no login.
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("mineFragment").isVisible());
	}

	@Test
	public void registerWithAnSmsCodeThenLogIn() throws Exception {
		String phone = "13700050002";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_regist);
		RegistActivity regist = open(started(login, RegistActivity.class));
		type(regist, R.id.et_phone, phone);
		clickForToast(regist, R.id.btn_getcode, "验证码发送成功");
		Button getCode = (Button) regist.findViewById(R.id.btn_getcode);
		assertFalse(getCode.isEnabled());
		assertTrue(getCode.getText().toString().endsWith("秒后重试"));
		// Advancing the looper 60 seconds runs the countdown out and enables the button again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(getCode.isEnabled());
		assertEquals("重新发送", getCode.getText().toString());

		click(regist, R.id.tv_agree);
		WebActivity agreement = open(started(regist, WebActivity.class));
		assertEquals("注册协议", text(agreement, R.id.tv_title));
		assertEquals("http://api.server.example/index.php?r=default/login/registerAgreement&type=1",
				shadowOf((WebView) agreement.findViewById(R.id.wv)).getLastLoadedUrl());

		String code = ReplacementServer.lastCode(phone);
		// A code sure to differ from the one sent, so the wrong-code check cannot pass by chance.
		type(regist, R.id.et_code, code.equals("000000") ? "111111" : "000000");
		type(regist, R.id.et_password, "abc123");
		type(regist, R.id.et_confirm_password, "abc124");
		// The checks come in order: passwords must match, then the agreement must be ticked, then
		// the code must be right.
		clickForToast(regist, R.id.btn_finish, "密码不一致");
		type(regist, R.id.et_confirm_password, "abc123");
		clickForToast(regist, R.id.btn_finish, "请阅读并同意用户协议");
		click(regist, R.id.ck_agree);
		clickForToast(regist, R.id.btn_finish, "验证码错误");
		assertFalse(regist.isFinishing());
		type(regist, R.id.et_code, code);
		clickForToast(regist, R.id.btn_finish, "注册成功");
		assertTrue(regist.isFinishing());

		assertTrue(logInOnScreen(null, phone, "abc123").isFinishing());
		assertTrue(UserInfoBean.getInstance().isLogin());
	}

	@Test
	public void resetThePasswordWithAnSmsCode() throws Exception {
		String phone = newUser();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_forget_password);
		ForgetPasswordActivity forget = open(started(login, ForgetPasswordActivity.class));
		type(forget, R.id.et_phone, phone);
		clickForToast(forget, R.id.btn_getcode, "验证码发送成功");
		type(forget, R.id.et_code, ReplacementServer.lastCode(phone));
		type(forget, R.id.et_password, "xyz789");
		type(forget, R.id.et_confirm_password, "xyz789");
		clickForToast(forget, R.id.btn_confirm, "密码修改成功");
		assertTrue(forget.isFinishing());

		// After the reset the old password is refused and the screen stays open.
		assertFalse(logInOnScreen(null, phone, "123456").isFinishing());
		assertFalse(UserInfoBean.getInstance().isLogin());
		assertTrue(logInOnScreen(null, phone, "xyz789").isFinishing());
		assertTrue(UserInfoBean.getInstance().isLogin());
	}

	@Test
	public void aCodeRequestLostOnTheWayCanBeSentAgain() throws Exception {
		String phone = newUser();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_regist);
		RegistActivity regist = open(started(login, RegistActivity.class));
		type(regist, R.id.et_phone, "13700050003");
		// The login screen is still alive, so it can open the forgotten-password screen as well.
		click(login, R.id.tv_forget_password);
		ForgetPasswordActivity forget = open(started(login, ForgetPasswordActivity.class));
		type(forget, R.id.et_phone, phone);
		for (Activity screen : new Activity[]{regist, forget}) {
			// With the connection gone the code request fails; once its dialog closes, the button
			// must be usable again so a second try succeeds.
			withoutConnection(() -> {
				click(screen, R.id.btn_getcode);
				waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			});
			assertTrue(screen.findViewById(R.id.btn_getcode).isEnabled());
			clickForToast(screen, R.id.btn_getcode, "验证码发送成功");
		}
	}

	@Test
	public void logOutFromSettings() throws Exception {
		String phone = newUser();
		logInOnScreen(null, phone, "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.rl_mine);
		click(main, R.id.rl_setting);
		SettingActivity setting = open(started(main, SettingActivity.class));
		click(setting, R.id.rl_exit);
		assertTrue(ShadowDialog.getLatestDialog() instanceof MyDialog);
		// confirm answers the dialog and returns its message.
		assertEquals("是否确认退出", confirm());

		assertTrue(main.isFinishing());
		assertTrue(setting.isFinishing());
		UserInfoBean user = UserInfoBean.getInstance();
		assertFalse(user.isLogin());
		// Logging out clears the uid and token, not only the login flag.
		assertEquals("", user.getUid());
		assertEquals("", user.getToken());
		Intent relogin = started(setting, LoginActivity.class);

		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Each of these tabs needs a login again and asks for LoginActivity for a result.
		for (int tab : new int[]{R.id.rl_lock_lease, R.id.rl_mycarport, R.id.rl_mine}) {
			click(again, tab);
			assertEquals(LoginActivity.class.getName(),
					shadowOf(again).getNextStartedActivityForResult().intent.getComponent().getClassName());
		}
		shadowOf(again).clearNextStartedActivities();

		// The login screen that logging out opens goes on to MainActivity.
		LoginActivity login = logInOnScreen(relogin, phone, "123456");
		assertTrue(login.isFinishing());
		started(login, MainActivity.class);

		// A later start of the app is not a first open: no guide.
		restart();
		// Since the app has been opened before, the launcher goes straight to MainActivity.
		started(Robolectric.buildActivity(LauncherActivity.class).setup().get(), MainActivity.class);
	}

	@Test
	public void theSavedSessionSurvivesARestart() throws Exception {
		String phone = newUser();
		logInOnScreen(null, phone, "123456");
		String token = UserInfoBean.getInstance().getToken();

		restart();
		UserInfoBean user = UserInfoBean.getInstance();
		assertTrue(user.isLogin());
		// The token must be the same one as before, not one from a new login.
		assertEquals(token, user.getToken());
		assertEquals(phone, user.getPhone());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> "未使用".equals(text(main.findViewById(R.id.title_bar), R.id.tv_right)));
		click(main, R.id.rl_mine);
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}
}
