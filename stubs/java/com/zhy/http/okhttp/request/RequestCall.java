// Replacement for okhttputils' RequestCall: runs the request on okhttp3's threads, parses the reply there and hands the
// result or the error to the callback on the main thread, unless the call was cancelled.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
	private final Request request;
	private Call call;

	public RequestCall(Request request) {
		this.request = request;
	}

	public void execute(final Callback callback) {
		final Executor main = OkHttpUtils.getInstance().getDelivery();
		call = OkHttpUtils.getInstance().getOkHttpClient().newCall(request);
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				main.execute(() -> callback.onError(call, e, 0));
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					if (!response.isSuccessful()) throw new IOException("request failed , reponse's code is : " + response.code());
					Object o = callback.parseNetworkResponse(response, 0);
					main.execute(() -> {
						if (call.isCanceled()) callback.onError(call, new IOException("Canceled"), 0);
						else callback.onResponse(o, 0);
					});
				} catch (Exception e) {
					main.execute(() -> callback.onError(call, e, 0));
				} finally {
					response.close();
				}
			}
		});
	}

	/** Stops the request: a reply not yet handed on goes to onError instead. */
	public void cancel() {
		call.cancel();
	}
}
