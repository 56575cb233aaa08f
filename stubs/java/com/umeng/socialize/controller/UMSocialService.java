// Stand-in for the Umeng social SDK (sign-in and share service), not served: it authorises, fetches and shares nothing unless a test's own call sets the outcome (each used once).
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.utils.OauthHelper;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {
	/** Status the app reads as "not authorised". */
	public static final int NOT_AUTHORISED = -101;
	/** The next doOauthVerify's result; with a "uid" the platform is authorised. Null: not authorised. */
	public static Bundle nextAuth;
	/** The next getPlatformInfo's user data, given with status 200. Null: NOT_AUTHORISED. */
	public static Map<String, Object> nextInfo;
	/** The next postShareMulti's status (200 is shared). */
	public static int nextShareStatus = NOT_AUTHORISED;
	/** The service last asked to open its share panel. */
	public static UMSocialService opened;

	private final SocializeConfig config = new SocializeConfig();
	public String content;
	/** The content set for each kind of media. */
	public final Map<Class<?>, Object> media = new HashMap<>();
	/** The platforms postShareMulti was last asked for. */
	public SHARE_MEDIA[] posted;

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setShareMedia(Object m) {
		media.put(m.getClass(), m);
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		opened = this;
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener l) {
		Bundle value = nextAuth;
		nextAuth = null;
		l.onStart(platform);
		if (value != null && !TextUtils.isEmpty(value.getString("uid")))
			OauthHelper.authenticated(context, platform);
		l.onComplete(value, platform);
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener l) {
		Map<String, Object> info = nextInfo;
		nextInfo = null;
		l.onComplete(info != null ? 200 : NOT_AUTHORISED, info);
	}

	public void postShareMulti(Context context, SocializeListeners.MulStatusListener l, SHARE_MEDIA... platforms) {
		int status = nextShareStatus;
		nextShareStatus = NOT_AUTHORISED;
		posted = platforms;
		l.onStart();
		l.onComplete(new MultiStatus(), status, new SocializeEntity());
	}
}
