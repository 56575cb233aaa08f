// Stand-in for the WeChat open SDK (old package), not served: a message with a title, text and object (the thumbnail is not kept).
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
	public final Object mediaObject;
	public String title, description;

	public WXMediaMessage(Object mediaObject) {
		this.mediaObject = mediaObject;
	}

	public void setThumbImage(Bitmap thumb) {}
}
