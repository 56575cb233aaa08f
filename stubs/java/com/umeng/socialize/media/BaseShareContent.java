// Stand-in for the Umeng social SDK, not served: the text, title, link and image shared on one platform (only the text is kept).
package com.umeng.socialize.media;

public abstract class BaseShareContent {
	public String content;

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setTitle(String title) {}

	public void setTargetUrl(String targetUrl) {}

	public void setShareImage(UMImage image) {}
}
