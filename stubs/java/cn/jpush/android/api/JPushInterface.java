// Stand-in for the JPush push SDK, whose service is not reachable here: no pushes arrive, so each call does nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
