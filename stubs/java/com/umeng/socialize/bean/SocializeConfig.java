// Stand-in for the Umeng social SDK, not served: the share panel's settings, which no panel shows here.
package com.umeng.socialize.bean;

public class SocializeConfig {
	public void setShareSms(boolean on) {}
	public void setShareMail(boolean on) {}
	public void removePlatform(SHARE_MEDIA... platforms) {}
}
