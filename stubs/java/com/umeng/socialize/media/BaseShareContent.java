// Stand-in for the Umeng social SDK, not served: the text, title, link and image shared on one platform.
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {
	public String content, title, targetUrl;
	public UMImage image;

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setShareImage(UMImage image) {
		this.image = image;
	}
}
