// Stand-in for the Umeng social SDK, not served: what is shared on Sina Weibo.
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
	public SinaShareContent(UMImage image) {}
}
