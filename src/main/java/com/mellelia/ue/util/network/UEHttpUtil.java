/*
 * Fetches a URL with a blocking GET on a new client each call and parses the UTF-8 body as one
 * JSON object; network and parse failures are thrown to the caller.
 */
package com.mellelia.ue.util.network;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * GET requests whose reply is a JSON object.
 */
public class UEHttpUtil {

	public static JSONObject getHttpRequest(String url) throws Exception {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			return new JSONObject(EntityUtils.toString(client.execute(new HttpGet(url)).getEntity(), "UTF-8"));
		} finally {
			// Runs in finally, so the connections close even when parsing throws.
			client.getConnectionManager().shutdown();
		}
	}
}
