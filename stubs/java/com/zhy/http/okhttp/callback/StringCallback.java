// Stand-in for okhttputils 2.0.x (com.zhy.http.okhttp, hongyangAndroid), which no registry here serves.
package com.zhy.http.okhttp.callback;

import okhttp3.Request;

/**
 * Receives the reply body as a string, or the error, on the main thread.
 */
public abstract class StringCallback {

	public abstract void onError(Request request, Exception e);

	public abstract void onResponse(String response);
}
