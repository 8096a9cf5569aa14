/*
 * Checks that a request made through AnsynHttpRequest that fails reaches the callback's
 * onFailureHttp and never onSuccessHttp. Recorder clears both fields before each request and waits
 * until one is set, so each assertion sees only that call's outcome.
 */
package com.obbero.http;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.lidroid.xutils.exception.HttpException;
import com.obbero.AppTestBase;

import org.junit.Test;

/** The app's HTTP path (AnsynHttpRequest): what reaches a screen's callback when a request fails. */
public class AnsynHttpRequestTest extends AppTestBase {

	/** Records what reaches the callback, as a screen would see it. */
	static class Recorder implements ObserverCallBack {
		String body;
		HttpException error;

		public void onStartHttp() {
		}

		public void onLoadingHttp(long total, long current, boolean isUploading) {
		}

		public void onSuccessHttp(String response, int requestType) {
			body = response;
		}

		public void onFailureHttp(HttpException error, String msg) {
			this.error = error;
		}

		public void onConflict() {
		}

		public void onUserRemove() {
		}

		String call(String url) throws Exception {
			body = null;
			error = null;
			AnsynHttpRequest.requestGetOrPost(2, url, null, this, 1);
			// Polls until either callback has run; body stays null after a failure.
			waitFor(() -> body != null || error != null);
			return body;
		}
	}

	@Test
	public void failuresReachOnFailureHttp() throws Exception {
		Recorder r = new Recorder();
		assertNull(r.call("http://api.host.example/no-such-page"));
		assertNotNull(r.error);
		// A loopback port where nothing is expected to listen, so here the connection itself fails
		// rather than the page.
		assertNull(r.call("http://127.0.0.1:9/"));
		assertNotNull(r.error);
	}
}
