// Replacement for react-native-splash-screen's SplashScreen (com.cboy.rn.splashscreen), not served, here in the app's own
// form that shows a given view: a dialog over the activity until hide.
package com.cboy.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class SplashScreen {
	private static Dialog dialog;

	public static void show(Activity activity, boolean fullScreen, View view) {
		dialog = new Dialog(activity, fullScreen ? android.R.style.Theme_Black_NoTitleBar_Fullscreen : android.R.style.Theme_Black_NoTitleBar);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		if (!activity.isFinishing()) dialog.show();
	}

	public static void hide(Activity activity) {
		if (dialog != null) dialog.dismiss();
		dialog = null;
	}
}
