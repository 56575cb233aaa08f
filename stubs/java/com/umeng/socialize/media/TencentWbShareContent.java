// Stand-in for the Umeng social SDK, not served: what is shared on Tencent Weibo.
package com.umeng.socialize.media;

public class TencentWbShareContent extends BaseShareContent {
	public TencentWbShareContent(UMImage image) {}
}
