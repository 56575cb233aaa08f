/*
 * Each module call runs through js(), which passes the arguments to call(), lets the work settle
 * and then hands the returned promise to print(). print() reports everything the call caused: the
 * promise, any events sent to JS since the last print, the next activity started from host, and
 * the message of a dialog still showing. The shared field seen keeps events from being printed
 * twice. host must be assigned before the first print, because print reads the started activities
 * from it.
 */
package com.mellelia.ue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.PromiseImpl;
import com.view.SplashView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/**
 * The React Native side's start: launches the host, com.mellelia.ue.MainActivity, as its launcher would, lets the
 * splash ad run, gives it a location fix, then does the JS side's part: calls each module's methods as JS would and
 * prints what they resolve, emit, open or show.
 */
public class ReactNativeExample extends ReactHostTestBase {

	/**
	 * Set at the very start of start(). print() reads activities started from it, so it must not
	 * be null when print runs.
	 */
	private MainActivity host;
	/**
	 * Index of the first entry in react().jsCalls that has not been printed yet. print() moves it
	 * up to the list size, so each event appears once, under the call that caused it.
	 */
	private int seen;

	@Test
	public void start() throws Exception {
		host = host();
		SplashView splash = splash(host);
		// The ad counts as video only when its video view is visible; otherwise it is reported as
		// an image.
		boolean video = splash.findViewById(R.id.splash_video).getVisibility() == View.VISIBLE;
		System.out.println("splash ad: " + (video ? "video" : "image") + ", " + ((TextView) splash.findViewById(R.id.splash_skip)).getText());
		fix("上海市");
		System.out.println("location fix: curCity " + MainActivity.curCity + " stored and posted as cityName");
		// Lets the splash countdown run out. The print that follows has no promise, so it reports
		// only the events, screens and dialog that the countdown led to.
		runFor(7000);
		print("(the countdown ends)", null);

		js("TelroRaAppInfo", "getAppVersion");
		js("TelroRaLocation", "getLocationCity");
		js("TelroRaVideo", "playVideo", "http://video.update-host.example/video/clip-1.mp4");
		js("TelroRaWebView", "loadUrl", "http://app.appsite.example/index.php?g=api20&m=scene&a=getinfo&id=401", "1");
		js("TelroRaCameraHelper", "openCamera");
		js("TelroRaMap", "locationAddress", "116.3975", "39.8990", "北京市东城区前门大街18号", "老北京烤鸭馆");
		js("TelroRaMap", "getLocation", "116.3975", "39.8990");
		js("TelroRaPay", "payStart", "周末美食市集门票", "1001");
		js("TelroRaEditor", "editor", "");
		js("TelroRaEditor", "editor", "1");
		js("TelroRaMarket", "pushToMarket", "1");
		js("TelroRaFoodMaterial", "pushToFoodMaterial", "1");
		js("TelroRaLive", "pushToLive", "1", "sign", JavaOnlyArray.of("http://media.example/ad/banner-1.png"), JavaOnlyArray.of("13"), JavaOnlyArray.of("401"));
		js("TelroRaAppUpdate", "startUpdateActivity");
		js("TelroRaAppUpdate", "startUpdate");
		System.out.println("  update.apk downloaded and " + (external("appdownload/Flavours.apk").exists() ? "kept"
				: "deleted, not installed: under Robolectric the installed app has no signatures to match"));
	}

	private void js(String module, String method, Object... args) throws Exception {
		// Here ... nests as a single Object[], so a JavaOnlyArray argument is printed through its
		// own toString.
		PromiseImpl promise = call(module, method, args);
		// Runs between the call and the print so that replies started by the call can show up in
		// the promise and in jsCalls.
		settle();
		// The brackets are cut off the joined list. For example, ("1", "sign") becomes "[1, sign]"
		// and then "1, sign", while no arguments give "[]" and so "getAppVersion()".
		String a = Arrays.deepToString(args);
		print("NativeModules." + module + "." + method + "(" + a.substring(1, a.length() - 1) + ")", promise);
	}

	private void print(String what, PromiseImpl promise) {
		StringBuilder b = new StringBuilder(what);
		if (promise != null) b.append(" -> ").append(promise);
		List<Object[]> calls = react().jsCalls;
		for (; seen < calls.size(); seen++) b.append(", emits ").append(Arrays.toString(calls.get(seen)));
		// getNextStartedActivity removes the intent it returns, so each opened screen is printed
		// only once.
		Intent started = shadowOf(host).getNextStartedActivity();
		// An intent with no component, such as an implicit view or install request, is shown by
		// its action.
		if (started != null) b.append(", opens ").append(started.getComponent() == null ? started.getAction() : started.getComponent().getClassName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a dialog that is showing and has a platform message view is reported, with that
		// message's text.
		if (dialog != null && dialog.isShowing() && dialog.findViewById(android.R.id.message) != null)
			b.append(", shows \"").append(((TextView) dialog.findViewById(android.R.id.message)).getText()).append('"');
		System.out.println(b);
	}
}
