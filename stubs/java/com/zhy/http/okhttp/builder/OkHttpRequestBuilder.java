// Replacement for okhttputils' request builders: params go in a form body for POST, in the query otherwise.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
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
		HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
		FormBody.Builder form = new FormBody.Builder();
		for (Map.Entry<String, String> p : params.entrySet())
			if ("POST".equals(method)) form.add(p.getKey(), p.getValue());
			else u.addQueryParameter(p.getKey(), p.getValue());
		Request.Builder b = new Request.Builder().url(u.build()).method(method, "POST".equals(method) ? form.build() : null);
		for (Map.Entry<String, String> h : headers.entrySet()) b.addHeader(h.getKey(), h.getValue());
		return new RequestCall(b.build());
	}
}
