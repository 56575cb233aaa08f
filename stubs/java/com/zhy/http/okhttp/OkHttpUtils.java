// Replacement for okhttputils 2.6 (com.zhy.http.okhttp, not served), over the real okhttp3: the first client handed to
// initClient is kept for the process; callbacks run on the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
	private static OkHttpUtils instance;
	private final OkHttpClient client;

	private OkHttpUtils(OkHttpClient client) {
		this.client = client == null ? new OkHttpClient() : client;
	}

	public static synchronized OkHttpUtils initClient(OkHttpClient client) {
		if (instance == null) instance = new OkHttpUtils(client);
		return instance;
	}

	public static OkHttpUtils getInstance() {
		return initClient(null);
	}

	public OkHttpClient getOkHttpClient() {
		return client;
	}

	public Executor getDelivery() {
		return r -> new Handler(Looper.getMainLooper()).post(r);
	}

	public static OkHttpRequestBuilder get() {
		return new OkHttpRequestBuilder("GET");
	}

	public static OkHttpRequestBuilder post() {
		return new OkHttpRequestBuilder("POST");
	}
}
