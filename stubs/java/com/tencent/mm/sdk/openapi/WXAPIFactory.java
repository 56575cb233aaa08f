// Stand-in for the WeChat open SDK (old package), not served: WeChat is not installed unless a test's own call sets installed; sendReq then only records the request.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	public static boolean installed;
	public static final List<SendMessageToWX.Req> sent = new ArrayList<>();

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return installed;
			}

			public boolean isWXAppInstalled() {
				return installed;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				return installed && sent.add(req);
			}
		};
	}
}
