/*
 * Exercises the React Native host's splash ad, which is shown in a dialog. The city from the last
 * location fix chooses the ad, a countdown runs on the skip label, and closing the ad emits
 * NativeModuleADEvent to JS. hostIn delivers a city fix to one host and then starts a fresh one,
 * so the new host's ad is that city's. Tests compare jsCalls sizes before and after to show that
 * exactly one more call reaches JS within 600 ms of the dialog closing.
 */
package com.mellelia.ue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.view.SplashView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

public class MainActivityTest extends ReactHostTestBase {

	private static final String VIDEO = "http://video.update-host.example/video/clip-1.mp4";

	private static TextView skip(SplashView splash) {
		return (TextView) splash.findViewById(R.id.splash_skip);
	}

	@Test
	public void splashAdCountsDownAndItsClickGoesToJs() throws Exception {
		MainActivity activity = hostIn("广州市");
		SplashView splash = splash(activity);
		assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_image).getVisibility());
		assertEquals(View.GONE, splash.findViewById(R.id.splash_video).getVisibility());
		assertEquals("跳过 6", skip(splash).getText().toString());
		// Image ads put the skip label top right, while the video ad below puts it top left.
		assertEquals(Gravity.TOP | Gravity.RIGHT, ((FrameLayout.LayoutParams) skip(splash).getLayoutParams()).gravity);
		runFor(2500);
		// The count starts at 6 and reads 4 after 2500 ms, dropping by one about each second.
		assertEquals("跳过 4", skip(splash).getText().toString());

		int before = react().jsCalls.size();
		splash.findViewById(R.id.splash_image).performClick();
		// The tap closes the dialog at once, and the event follows after the delay.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		runFor(600);
		assertEquals(before + 1, react().jsCalls.size());
		Map<?, ?> event = event("NativeModuleADEvent");
		// The url carries the sid 401, and the sid is also stored in config preferences along with
		// position "2".
		assertEquals("401", event.get("sid"));
		assertEquals("13", event.get("cid"));
		assertEquals("http://app.appsite.example/index.php?g=api20&m=scene&a=getinfo&id=401", event.get("url"));
		assertEquals("1", event.get("pType"));
		SharedPreferences sp = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
		assertEquals("401", sp.getString("sid", null));
		assertEquals("2", sp.getString("position", null));
	}

	@Test
	public void cityFixIsStoredAndPostedSoTheNextAdIsTheCitysVideoDownloadedOnce() throws Exception {
		MainActivity activity = host();
		splash(activity);
		// The fix is kept both in the static curCity and in config preferences, and a new host
		// reads it from there.
		fix("上海市");
		assertEquals("上海市", MainActivity.curCity);
		assertEquals("上海市", activity.getSharedPreferences("config", Context.MODE_PRIVATE).getString("curCity", null));

		closeHosts();
		SplashView splash = splash(host());
		// This host, started after the fix, shows the city's video ad, and settle lets its
		// download finish.
		settle();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_video).getVisibility());
		assertEquals(View.GONE, splash.findViewById(R.id.splash_image).getVisibility());
		assertEquals(Gravity.TOP | Gravity.LEFT, ((FrameLayout.LayoutParams) skip(splash).getLayoutParams()).gravity);
		File video = external("legendzest/SplashVideo.mp4");
		// The saved file matches the served clip byte for byte, and its URL is stored in config.
		assertArrayEquals(Files.readAllBytes(new File("stubs/backend/files/video/clip-1.mp4").toPath()), Files.readAllBytes(video.toPath()));
		assertEquals(VIDEO, activity.getSharedPreferences("config", Context.MODE_PRIVATE).getString("url", null));

		// the same URL with the file kept is not fetched again
		Files.write(video.toPath(), new byte[] {1});
		closeHosts();
		splash(host());
		settle();
		// The one-byte file is still there, so no download replaced it.
		assertEquals(1, video.length());
	}

	@Test
	public void emptyPicShowsTheBannerForItsTimeAndTheEndOfTheCountdownIsNoSkip() throws Exception {
		SplashView splash = splash(hostIn("北京市"));
		// With no picture, the banner view is used and the count starts at 5 instead of 6.
		assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_banner).getVisibility());
		assertEquals("跳过 5", skip(splash).getText().toString());
		int before = react().jsCalls.size();
		runFor(5200);
		// After 5200 ms the countdown has ended and the dialog has closed by itself.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		runFor(500);
		assertEquals(before + 1, react().jsCalls.size());
		// When the countdown runs out, the event is an empty map, with no clickSkip entry.
		assertTrue(event("NativeModuleADEvent").isEmpty());
	}

	@Test
	public void skipWithTimeLeftTellsJsClickSkip() throws Exception {
		SplashView splash = splash(host());
		runFor(2500);
		skip(splash).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		runFor(600);
		// Skipping with time left sends clickSkip as true.
		assertEquals(Boolean.TRUE, event("NativeModuleADEvent").get("clickSkip"));
	}
}
