// Stand-in for okhttputils 2.0.x (com.zhy.http.okhttp, hongyangAndroid), which no registry here serves.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Collects the files of a multipart/form-data POST.
 */
public class PostFormBuilder {

	private final MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
	private String url;

	public PostFormBuilder addFile(String name, String filename, File file) {
		String type = URLConnection.guessContentTypeFromName(filename);
		body.addFormDataPart(name, filename, RequestBody.create(
				MediaType.parse(type != null ? type : "application/octet-stream"), file));
		return this;
	}

	public PostFormBuilder url(String url) {
		this.url = url;
		return this;
	}

	public RequestCall build() {
		return new RequestCall(new Request.Builder().url(url).post(body.build()).build());
	}
}
