// Replacement for okhttputils' request builders: params go in the form body of a POST.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class OkHttpRequestBuilder {
	private final String method;
	private String url;
	private final Map<String, String> params = new LinkedHashMap<>(), headers = new LinkedHashMap<>();

	public OkHttpRequestBuilder(String method) {
		this.method = method;
	}

	public OkHttpRequestBuilder url(String url) {
		this.url = url;
		return this;
	}

	public OkHttpRequestBuilder addParams(String key, String value) {
		params.put(key, value);
		return this;
	}

	public OkHttpRequestBuilder addHeader(String key, String value) {
		headers.put(key, value);
		return this;
	}

	public RequestCall build() {
		FormBody.Builder form = new FormBody.Builder();
		for (Map.Entry<String, String> p : params.entrySet()) form.add(p.getKey(), p.getValue());
		// A GET sends no params here, whereas okhttputils' GetBuilder adds them to the URL's
		// query.
		Request.Builder b = new Request.Builder().url(url).method(method, "POST".equals(method) ? form.build() : null);
		for (Map.Entry<String, String> h : headers.entrySet()) b.addHeader(h.getKey(), h.getValue());
		return new RequestCall(b.build());
	}
}
