// Stand-in for the WeChat open SDK (old package), not served: a web page link to send.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
	public String webpageUrl;
}
