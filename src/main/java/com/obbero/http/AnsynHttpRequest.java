/*
 * Each call builds a form body from the map and posts it with a shared OkHttp client. The response
 * is read on OkHttp's thread, then the result is handed to the main thread through a Handler,
 * where a Fragment callback that is no longer added is skipped. A 2xx body goes to onSuccessHttp;
 * anything else becomes an xUtils HttpException in onFailureHttp.
 */
package com.obbero.http;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.lidroid.xutils.exception.HttpException;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 异步HTTP请求: 参数以表单(POST)发送, 结果在主线程交给 ObserverCallBack;
 * 已离开 Activity 的 Fragment 不再收到结果
 */
public class AnsynHttpRequest {

	/**
	 * One client for every request, so its connection pool and threads are shared.
	 */
	private static OkHttpClient client = new OkHttpClient();

	/**
	 * @param sendType    请求方式, 调用方都传 2 (POST)
	 * @param url         请求地址
	 * @param params      请求参数, 可以为null; 值为null时发送空串
	 * @param callBack    成功时 onSuccessHttp(响应内容, requestCode), 失败时 onFailureHttp
	 * @param requestCode 原样返回给 onSuccessHttp, 用来区分请求
	 */
	public static void requestGetOrPost(int sendType, String url,
			Map<String, String> params, final ObserverCallBack callBack,
			final int requestCode) {
		FormBody.Builder bodyBuilder = new FormBody.Builder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Null values become "" because a form field cannot carry null.
				bodyBuilder.add(entry.getKey(), valueOf(entry.getValue()));
			}
		}
		Request request = new Request.Builder().url(url).post(bodyBuilder.build()).build();

		// OkHttp calls back on its own thread; posting through this Handler runs callBack on the
		// UI thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Checked at delivery time, so a fragment removed while the request was
						// running receives nothing.
						if (callBack instanceof Fragment && !((Fragment) callBack).isAdded()) {
							return;
						}
						callBack.onFailureHttp(new HttpException(e), e.getMessage());
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) {
				final int code = response.code();
				final String message = response.message();
				final String body;
				try {
					// string() reads the whole body and closes it here, off the main thread.
					body = response.body().string();
				} catch (IOException e) {
					// A body that breaks off is reported like a failed connection.
					onFailure(call, e);
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callBack instanceof Fragment && !((Fragment) callBack).isAdded()) {
							return;
						}
						// Example: a 404 goes to onFailureHttp with its status message, and the
						// body is dropped.
						if (code >= 200 && code < 300) {
							callBack.onSuccessHttp(body, requestCode);
						} else {
							callBack.onFailureHttp(new HttpException(code, message), message);
						}
					}
				});
			}
		});
	}

	private static String valueOf(String value) {
		return value == null ? "" : value;
	}
}
