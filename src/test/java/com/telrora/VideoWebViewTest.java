package com.telrora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.activity.WebViewActivity;
import com.facebook.react.bridge.PromiseImpl;
import com.mellelia.ue.MainActivity;
import com.mellelia.ue.ReactHostTestBase;
import com.mellelia.ue.activity.VideoFullScreenPlayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

public class VideoWebViewTest extends ReactHostTestBase {

	private static final String PAGE = "http://app.appsite.example/index.php?g=api20&m=scene&a=getinfo&id=401";

	@Test
	public void playVideoOpensTheFullScreenPlayer() throws Exception {
		MainActivity host = host();
		String url = "http://video.update-host.example/video/clip-1.mp4";
		assertEquals(1, ((Map<?, ?>) call("TelroRaVideo", "playVideo", url).value).get("code"));
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(VideoFullScreenPlayActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getStringExtra("url"));
	}

	@Test
	public void loadUrlResolvesTheItemThePagePicks() throws Exception {
		MainActivity host = host();
		PromiseImpl promise = call("TelroRaWebView", "loadUrl", PAGE, "7");
		assertFalse(promise.settled);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("7", intent.getStringExtra("UID"));

		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		ShadowWebView web = shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals(PAGE, web.getLastLoadedUrl());
		// the page's script picks a cookbook through its bridge
		((WebViewActivity.JavaScriptInterface) web.getJavascriptInterface("legendzest")).viewCookbook("204");
		assertTrue(page.isFinishing());
		shadowOf(host).receiveResult(intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		Map<?, ?> item = (Map<?, ?>) promise.value;
		assertEquals("14", item.get("cid"));
		assertEquals("204", item.get("id"));
		assertEquals(1, item.get("code"));
	}

	@Test
	public void withNoHostActivityBothAnswerCodeMinusOne() throws Exception {
		host();
		closeHosts();
		assertEquals(-1, ((Map<?, ?>) call("TelroRaVideo", "playVideo", "x.mp4").value).get("code"));
		assertEquals(-1, ((Map<?, ?>) call("TelroRaWebView", "loadUrl", PAGE, "7").value).get("code"));
	}
}
