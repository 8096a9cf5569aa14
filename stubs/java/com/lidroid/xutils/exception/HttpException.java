// Stand-in for xUtils 2's com.lidroid.xutils.exception.HttpException, which no registry here serves.
package com.lidroid.xutils.exception;

/**
 * A failed HTTP request: the cause (no connection, broken body) or the status code and message.
 */
public class HttpException extends Exception {

	public HttpException(Throwable throwable) {
		super(throwable);
	}

	public HttpException(int exceptionCode, String detailMessage) {
		// The stub drops exceptionCode, while xUtils keeps it for getExceptionCode.
		super(detailMessage);
	}
}
