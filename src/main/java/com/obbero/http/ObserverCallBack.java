/*
 * Callbacks for an HTTP request: start, transfer progress, success with body and request type,
 * failure, conflict, user removal.
 */
package com.obbero.http;

import com.lidroid.xutils.exception.HttpException;

/**
 * HTTP返回回调事件
 */
public interface ObserverCallBack {
	public void onStartHttp();

	public void onLoadingHttp(long total, long current, boolean isUploading);

	public void onSuccessHttp(String response, int requestType);

	public void onFailureHttp(HttpException error, String msg);

	public void onConflict();

	public void onUserRemove();
}
