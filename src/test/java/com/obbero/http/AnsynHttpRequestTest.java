package com.obbero.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.obbero.AppTestBase;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import server.ReplacementServer;

/**
 * The app's HTTP path (AnsynHttpRequest to the replacement server, ParserFactory on the reply)
 * and the server rules that the account jobs rest on.
 */
public class AnsynHttpRequestTest extends AppTestBase {

	/** Records what reaches the callback, as a screen would see it. */
	static class Recorder implements ObserverCallBack {
		String body;
		int requestCode;
		HttpException error;

		public void onStartHttp() {
		}

		public void onLoadingHttp(long total, long current, boolean isUploading) {
		}

		public void onSuccessHttp(String response, int requestType) {
			body = response;
			requestCode = requestType;
		}

		public void onFailureHttp(HttpException error, String msg) {
			this.error = error;
		}

		public void onConflict() {
		}

		public void onUserRemove() {
		}

		Bundle call(String url, Map<String, String> params, int code) throws Exception {
			body = null;
			error = null;
			AnsynHttpRequest.requestGetOrPost(2, url, params, this, code);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return body != null || error != null;
				}
			});
			return body == null ? null : ParserFactory.parseBase(body);
		}
	}

	private static Map<String, String> params(String... keyValues) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	@Test
	public void registerThenLoginThroughTheAppsHttpPath() throws Exception {
		Recorder r = new Recorder();
		String phone = "13700000011";
		r.call(UrlConfig.SENDCODE, params("telephone", phone, "type", "1"), Constant.HTTP_GETCODE);
		assertEquals(Constant.HTTP_GETCODE, r.requestCode);
		String code = ParserFactory.parserCode(r.body).getString(Constant.CODE);
		assertEquals(ReplacementServer.lastCode(phone), code);

		Bundle wrongCode = r.call(UrlConfig.REGISTER, params("telephone", phone, "code", "x" + code,
				"password", "abc123", "repassword", "abc123"), Constant.HTTP_REGISTER);
		assertEquals(0, wrongCode.getInt("state"));
		Bundle registered = r.call(UrlConfig.REGISTER, params("telephone", phone, "code", code,
				"password", "abc123", "repassword", "abc123"), Constant.HTTP_REGISTER);
		assertEquals(1, registered.getInt("state"));

		r.call(UrlConfig.LOGIN, params("telephone", phone, "password", "abc123"), Constant.HTTP_LOGIN);
		Bundle login = ParserFactory.parserLogin(r.body);
		assertEquals(1, login.getInt("state"));
		String uid = login.getString(Constant.USER_ID);
		assertNotNull(login.getString(Constant.TOKEN));

		Bundle wrongToken = r.call(UrlConfig.CARID, params("uid", uid, "token", "forged"), Constant.HTTP_CARID);
		assertEquals(0, wrongToken.getInt("state"));
		Bundle rightToken = r.call(UrlConfig.CARID, params("uid", uid, "token", login.getString(Constant.TOKEN)),
				Constant.HTTP_CARID);
		assertEquals(1, rightToken.getInt("state"));
	}

	@Test
	public void failuresReachOnFailureHttp() throws Exception {
		Recorder r = new Recorder();
		assertNull(r.call("http://api.host.example/no-such-page", null, 1));
		assertNotNull(r.error);
		assertNull(r.call("http://127.0.0.1:9/", null, 1));
		assertNotNull(r.error);
	}
}
