// Stand-in for the Umeng social SDK, not served: which platforms this device holds an authorisation for.
package com.umeng.socialize.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class OauthHelper {
	public static boolean isAuthenticatedAndTokenNotExpired(Context context, SHARE_MEDIA platform) {
		return prefs(context).getBoolean(platform.name(), false);
	}

	public static void remove(Context context, SHARE_MEDIA platform) {
		prefs(context).edit().remove(platform.name()).commit();
	}

	/** Called by UMSocialService when an authorisation succeeds. */
	public static void authenticated(Context context, SHARE_MEDIA platform) {
		prefs(context).edit().putBoolean(platform.name(), true).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("umeng_oauth", Context.MODE_PRIVATE);
	}
}
