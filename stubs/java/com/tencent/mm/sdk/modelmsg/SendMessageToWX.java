// Stand-in for the WeChat open SDK (old package), not served: sending a message to a chat or to Moments.
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {
	public static class Req {
		public static final int WXSceneSession = 0, WXSceneTimeline = 1;
		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
