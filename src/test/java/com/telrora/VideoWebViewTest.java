/*
 * Exercises the video and web-view bridge modules. Playing a video opens the full-screen player
 * with the URL. Loading a page resolves with what the page's script picks, or with code 0 when the
 * page is left. Without a host activity, each listed call answers code -1 and the others open
 * nothing.
 */
package com.telrora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.activity.WebViewActivity;
import com.facebook.react.bridge.PromiseImpl;
import com.mellelia.ue.MainActivity;
import com.mellelia.ue.ReactHostTestBase;
import com.mellelia.ue.activity.VideoFullScreenPlayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.Map;

public class VideoWebViewTest extends ReactHostTestBase {

	/**
	 * The backend routes index.php on m and a, so this URL asks for the scene/getinfo HTML page of
	 * id 401.
	 */
	private static final String PAGE = "http://app.appsite.example/index.php?g=api20&m=scene&a=getinfo&id=401";

	@Test
	public void playVideoOpensTheFullScreenPlayer() throws Exception {
		MainActivity host = host();
		String url = "http://video.update-host.example/video/clip-1.mp4";
		// Code 1 means the player was started; follow then checks that the url extra was passed
		// on.
		assertEquals(1, ((Map<?, ?>) call("TelroRaVideo", "playVideo", url).value).get("code"));
		assertEquals(url, follow(host, VideoFullScreenPlayActivity.class).getIntent().getStringExtra("url"));
	}

	@Test
	public void loadUrlResolvesTheItemThePagePicks() throws Exception {
		MainActivity host = host();
		PromiseImpl left = call("TelroRaWebView", "loadUrl", PAGE, "7");
		WebViewActivity page = follow(host, WebViewActivity.class);
		page.onBackPressed(); // left with no pick
		// reply hands the closed page's result to the host, which settles the first promise with
		// code 0.
		reply(host, page);
		assertEquals(0, ((Map<?, ?>) left.value).get("code"));

		PromiseImpl promise = call("TelroRaWebView", "loadUrl", PAGE, "7");
		// The promise stays open while the page is showing.
		assertFalse(promise.settled);
		page = follow(host, WebViewActivity.class);
		assertEquals("7", page.getIntent().getStringExtra("UID"));
		// The WebView is taken as the first child of the activity's content view.
		ShadowWebView web = shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals(PAGE, web.getLastLoadedUrl());
		// the page's script picks a cookbook through its bridge
		((WebViewActivity.JavaScriptInterface) web.getJavascriptInterface("legendzest")).viewCookbook("204");
		reply(host, page);
		Map<?, ?> item = (Map<?, ?>) promise.value;
		// The pick resolves with cid 14, the kind the cookbook bridge call stands for, and the id
		// the script passed.
		assertEquals("14", item.get("cid"));
		assertEquals("204", item.get("id"));
		assertEquals(1, item.get("code"));
	}

	@Test
	public void withNoHostActivityEachAnswersCodeMinusOne() throws Exception {
		host();
		closeHosts();
		// Each row is module, method, then arguments; copyOfRange passes everything after the
		// first two, possibly nothing.
		for (Object[] c : new Object[][]{{"TelroRaVideo", "playVideo", "x.mp4"}, {"TelroRaWebView", "loadUrl", PAGE, "7"},
				{"TelroRaAppInfo", "getAppVersion"}, {"TelroRaCameraHelper", "openCamera"}, {"TelroRaMap", "getLocation", "", ""},
				{"TelroRaEditor", "editor", "7"}, {"TelroRaMarket", "pushToMarket", "7"},
				{"TelroRaFoodMaterial", "pushToFoodMaterialDetail", "7", "s2", "松茸", "", "", "", "", ""}}) {
			assertEquals(-1, ((Map<?, ?>) call((String) c[0], (String) c[1], Arrays.copyOfRange(c, 2, c.length)).value).get("code"));
		}
		// nothing opens, and nothing fails
		call("TelroRaPay", "payStart", "年夜饭套餐", "A1001");
		call("TelroRaAppUpdate", "startUpdateActivity");
		call("TelroRaAppUpdate", "startUpdate");
	}
}
