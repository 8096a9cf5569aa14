// Stand-in for okhttputils 2.0.x (com.zhy.http.okhttp, hongyangAndroid), which no registry here serves.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

/**
 * Entry point: post() builds a multipart/form-data request sent with OkHttp 3.
 */
public class OkHttpUtils {

	private static final OkHttpClient sClient = new OkHttpClient();

	public static PostFormBuilder post() {
		return new PostFormBuilder();
	}

	public static OkHttpClient getOkHttpClient() {
		return sClient;
	}
}
