// Stand-in for okhttputils 2.0.x (com.zhy.http.okhttp, hongyangAndroid), which no registry here serves.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the request off the main thread; the callback runs on the main thread.
 */
public class RequestCall {

	private final Request request;

	public RequestCall(Request request) {
		this.request = request;
	}

	public void execute(final StringCallback callback) {
		final Handler handler = new Handler(Looper.getMainLooper());
		OkHttpUtils.getOkHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onError(request, e);
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) {
				final String body;
				try {
					body = response.body().string();
				} catch (IOException e) {
					onFailure(call, e);
					return;
				}
				if (!response.isSuccessful()) {
					onFailure(call, new IOException("HTTP " + response.code() + ": " + body));
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onResponse(body);
					}
				});
			}
		});
	}
}
