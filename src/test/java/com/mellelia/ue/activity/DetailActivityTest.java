/*
 * Tests the detail screen against the app's backend through PostingWebView, which keeps the URL
 * and body that the screen posts to its WebView so that page() can fetch the same page itself.
 * open() builds the activity and waits until the page has been posted or a toast has appeared,
 * which covers both loaded and refused pages. next() pops the next started intent. Most tests pop
 * the first one right away, so later checks see only the screens under test. Static state is reset
 * before checks that read it: ShadowToast, UMSocialService.opened, MainApplication.needRefrshMain
 * and the LocationUtil coordinates.
 */
package com.mellelia.ue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellelia.ue.AppTestBase;
import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.entity.HomeResult;
import com.mellelia.ue.fragment.main.AdFragment;
import com.mellelia.ue.fragment.main.LoginFragment;
import com.mellelia.ue.util.LocationUtil;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Installs PostingWebView for every WebView in these tests, so web() can extract a PostingWebView
 * from each detail page.
 */
@Config(shadows = DetailActivityTest.PostingWebView.class)
public class DetailActivityTest extends AppTestBase {

	/** Keeps the page DetailActivity posts, which Robolectric's WebView drops. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Stays null until postUrl runs. The tests read null as "no page was posted", as for the
		 * refused id 999.
		 */
		String posted;
		byte[] body;

		/**
		 * Replaces the platform's postUrl. It only records its arguments and loads nothing.
		 */
		@Implementation
		protected void postUrl(String url, byte[] data) {
			posted = url;
			body = data;
		}

		/** The page as the WebView gets it. */
		String page() throws Exception {
			// Sends the recorded body to the recorded URL as a POST and returns the reply. It
			// needs postUrl to have run first; with posted still null, building the URL throws.
			HttpURLConnection c = (HttpURLConnection) new URL(posted).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(body);
			// The reply is decoded as UTF-8 whatever its headers say.
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static DetailActivity open(Intent intent) throws Exception {
		DetailActivity d = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		// The condition also holds when only a toast has appeared, so refused or failed pages
		// return instead of timing out. A toast left over from earlier would end the wait at once,
		// which is why the tests reset ShadowToast before such opens.
		waitUntil("header", () -> web(d).posted != null || ShadowToast.getTextOfLatestToast() != null);
		return d;
	}

	static DetailActivity open(int cid, String id) throws Exception {
		// cid is an int extra and id a String extra; for example, open(14, "201") is the recipe
		// page used throughout.
		return open(new Intent().putExtra("cid", cid).putExtra("id", id));
	}

	static PostingWebView web(DetailActivity d) {
		// The cast succeeds only because of the @Config shadow above.
		return Shadow.extract(d.findViewById(R.id.detail_webview));
	}

	static String text(DetailActivity d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static Intent next(android.app.Activity a) {
		// The intent is removed from the queue, so a second call returns the next one, or null.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void eachKindShowsItsHeaderAndItsPage() throws Exception {
		MainActivity home = home();
		View card = cards(home).getChildAt(0);
		HomeResult.Res res = (HomeResult.Res) card.getTag();
		touch(card);
		DetailActivity d = open(next(home));
		// The intent popped here is the first screen the detail page starts, and it carries
		// position 7.
		assertEquals(7, next(d).getIntExtra("position", 0));
		assertEquals(res.title, text(d, R.id.detail_title));
		assertTrue(web(d).posted.endsWith("m=restaurant&a=getinfo"));
		// The article id travels in the POST body, not in the URL.
		assertTrue(new String(web(d).body).contains("&id=" + res.id));

		d = open(1, "101");
		// The kind picks the endpoint: cid 1 posts to m=info, 14 to m=cookbook, and a home card to
		// m=restaurant.
		assertTrue(web(d).posted.endsWith("m=info&a=getinfo"));
		assertEquals("小厨", text(d, R.id.detail_daily_autorname));
		d = open(14, "201");
		assertTrue(web(d).posted.endsWith("m=cookbook&a=getinfo"));
		assertEquals("制作：40分钟", text(d, R.id.detail_master_menu_maketime));
		assertTrue(d.findViewById(R.id.detail_play_icon).isShown());
		// Reset before the open, because open() stops waiting as soon as any toast exists.
		ShadowToast.reset();
		d = open(1, "999");
		assertNull(web(d).posted);
		assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
		// a page whose request fails says so, as one opened with no network does
		backendDown(true);
		ShadowToast.reset();
		d = open(14, "201");
		assertEquals(NETWORK, ShadowToast.getTextOfLatestToast());
		backendDown(false);

		// a later start shows the ad, which opens its web page
		freshStart();
		MainActivity a = launch();
		runFor(2000);
		assertTrue(current(a) instanceof AdFragment);
		a.findViewById(R.id.ad_bg).performClick();
		d = follow(a, DetailActivity.class);
		assertEquals(99, d.getIntent().getIntExtra("cid", 0));
		idle();
		assertEquals(MainApplication.shaping_url, web(d).getLastLoadedUrl());
		assertFalse(d.findViewById(R.id.detail_nav_collection).isShown());
		d.findViewById(R.id.detail_nav_webview_refresh).performClick();
		assertEquals(1, web(d).getReloadInvocations());
		// The field is static, so it is cleared before the share to see only this share, and
		// cleared again after so later tests start from null.
		UMSocialService.opened = null;
		d.findViewById(R.id.detail_nav_share).performClick();
		assertEquals("点击查看详情>>", UMSocialService.opened.content);
		UMSocialService.opened = null;
		// the app's page has the script bridge; a link to another site opens on a screen of its own, without it
		assertNotNull(web(d).getJavascriptInterface("legendzest"));
		// A true result means the app took over the link. It does so by starting another detail
		// page, which follow() then opens.
		assertTrue(web(d).getWebViewClient().shouldOverrideUrlLoading(d.findViewById(R.id.detail_webview), "http://elsewhere.example/"));
		DetailActivity away = follow(d, DetailActivity.class);
		assertEquals("http://elsewhere.example/", web(away).getLastLoadedUrl());
		assertNull(web(away).getJavascriptInterface("legendzest"));

		// Unlike backendDown, this is a device with no network. It gives the same NETWORK toast.
		offline();
		ShadowToast.reset();
		d = open(1, "101");
		assertEquals(NETWORK, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void collectAndPraiseAskForLoginThenWorkOnce() throws Exception {
		String[] user = account();
		DetailActivity d = open(1, "103");
		// Drops the first screen the page starts, so each next(d) in the loop returns the one its
		// call caused.
		next(d);
		Object bridge = web(d).getJavascriptInterface("legendzest");
		// the page's own buttons call the bridge, which needs each method marked for scripts
		Matcher call = Pattern.compile("legendzest\\.(\\w+)\\('([^']*)'\\)").matcher(web(d).page());
		int calls = 0;
		while (call.find()) {
			// getMethod throws if the bridge has no such one-String method, which fails the test.
			Method m = bridge.getClass().getMethod(call.group(1), String.class);
			assertTrue(m.isAnnotationPresent(JavascriptInterface.class));
			m.invoke(bridge, call.group(2));
			idle();
			// the article links a restaurant; praise and collect need a login first
			Intent i = next(d);
			// A view* call must open a screen whose id extra equals its argument. Any other call
			// must instead open a login-only screen, because no one is signed in yet.
			assertTrue(call.group(1).startsWith("view") ? call.group(2).equals(i.getStringExtra("id")) : i.getBooleanExtra("loginonly", false));
			calls++;
		}
		// The page must hold exactly three bridge calls.
		assertEquals(3, calls);
		d.findViewById(R.id.detail_nav_collection).performClick();
		idle();
		MainActivity only = follow(d, MainActivity.class);
		assertTrue(only.getIntent().getBooleanExtra("loginonly", false));
		idle();
		assertTrue(current(only) instanceof LoginFragment);
		login(only, user[0], "123456");
		// Logging in finishes the login-only MainActivity. d stays open underneath for the steps
		// below.
		waitUntil("login", only::isFinishing);

		// Cleared so that the check after the loop proves a collect set it.
		MainApplication.needRefrshMain = false;
		// The first click on this article collects it; the second, on the same article, is
		// refused. The toast is reset each time so the wait sees only this click's toast.
		for (String toast : new String[] { "收藏成功", REFUSED }) {
			ShadowToast.reset();
			d.findViewById(R.id.detail_nav_collection).performClick();
			waitUntil("collect", () -> toast.equals(ShadowToast.getTextOfLatestToast()));
		}
		assertTrue(MainApplication.needRefrshMain);
		bridge.getClass().getMethod("praiseInfo", String.class).invoke(bridge, "103");
		waitUntil("praise", () -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful praise calls back into the page with this script URL.
		assertEquals("javascript:praised()", web(d).getLastLoadedUrl());
	}

	@Test
	public void textSizeShareLinksAndPhotoZoom() throws Exception {
		DetailActivity d = open(1, "101");
		next(d);
		// Each click moves to the next of three sizes. Every string packs the label character and
		// the pixel size: "大18" means toast "字体：大" and changeFontSize('18px').
		for (String size : new String[] { "大18", "小14", "中16" }) {
			d.findViewById(R.id.detail_nav_textzoom).performClick();
			assertEquals("字体：" + size.charAt(0), ShadowToast.getTextOfLatestToast());
			assertEquals("javascript:changeFontSize('" + size.substring(1) + "px')", web(d).getLastLoadedUrl());
		}
		// sharing waits for the article's picture
		UMSocialService.opened = null;
		d.findViewById(R.id.detail_nav_share).performClick();
		waitUntil("share", () -> UMSocialService.opened != null);
		assertTrue(UMSocialService.opened.content.startsWith("熬粥"));
		UMSocialService.opened = null;

		// once the page has loaded, its pictures zoom, a link opens as a web page and a tel: link dials
		WebViewClient client = web(d).getWebViewClient();
		WebView view = d.findViewById(R.id.detail_webview);
		// Finishing the page injects a script that sends each picture's src to
		// legendzest.viewImage.
		client.onPageFinished(view, "about:blank");
		assertTrue(web(d).getLastLoadedUrl().contains("legendzest.viewImage(this.src)"));
		assertTrue(client.shouldOverrideUrlLoading(view, "http://app.example/x"));
		assertEquals("http://app.example/x", next(d).getStringExtra("url"));
		// Two numbers separated by a space give a list of two. Picking item 1 dials the second,
		// tel:010-2.
		client.shouldOverrideUrlLoading(view, "tel:010-1 010-2");
		AlertDialog tels = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, tels.getListView().getCount());
		shadowOf(tels).clickOnItem(1);
		assertEquals("tel:010-2", next(d).getData().toString());

		Object bridge = web(d).getJavascriptInterface("legendzest");
		bridge.getClass().getMethod("viewImage", String.class).invoke(bridge, "http://media.example/pic/gal-301-1.png");
		ZoomPhotoView zoom = follow(d, ZoomPhotoView.class);
		ImageView photo = zoom.findViewById(R.id.zoom_photo_image);
		// Each check advances the scheduler by 200 ms, because the picture arrives asynchronously.
		waitUntil("photo", () -> {
			runFor(200);
			return photo.getDrawable() != null;
		});

		// the size picked last is where the next page starts once it has loaded
		d.findViewById(R.id.detail_nav_textzoom).performClick();
		d.onBackPressed();
		DetailActivity recipe = open(14, "201");
		web(recipe).getWebViewClient().onPageFinished(recipe.findViewById(R.id.detail_webview), "about:blank");
		assertEquals("javascript:changeFontSize('18px')", web(recipe).getLastLoadedUrl());
	}

	/** With the platform's own decoding, a picture that is not found comes back as none. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPictureNotFoundClosesTheLoadingDialog() throws Exception {
		// Platform decoding is real under NATIVE graphics, so the missing picture decodes to
		// nothing and the loading dialog must still close.
		ZoomPhotoView zoom = Robolectric.buildActivity(ZoomPhotoView.class, new Intent().putExtra("url", "http://media.example/pic/none.png")).setup().get();
		waitUntil("no picture", () -> !zoom.mLoadingDialog.isShowing());
	}

	@Test
	public void restaurantPhotosLocationAndRecipeVideo() throws Exception {
		// The controller is kept so that pause().resume() can later stand in for coming back from
		// the settings screen.
		ActivityController<DetailActivity> c = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("cid", 15).putExtra("id", "301")).setup();
		DetailActivity d = c.get();
		// For this page only the post is awaited, with no toast alternative.
		waitUntil("header", () -> web(d).posted != null);
		next(d);
		assertEquals("3", text(d, R.id.detail_map_count));
		d.findViewById(R.id.detail_image).performClick();
		GalleryActivity gallery = follow(d, GalleryActivity.class);
		// The adapter is set only once the photos have arrived. Page 1 shows the second photo's
		// price, and tapping a photo closes the gallery.
		waitUntil("photos", () -> gallery.mViewPager.getAdapter() != null);
		assertEquals("招牌烤鸭", ((TextView) gallery.findViewById(R.id.gallery_name)).getText().toString());
		gallery.mViewPager.setCurrentItem(1);
		assertEquals("￥48", ((TextView) gallery.findViewById(R.id.gallery_price)).getText().toString());
		gallery.mViewPager.getChildAt(0).findViewById(R.id.gallery_item_image).performClick();
		assertTrue(gallery.isFinishing());

		// GPS off: the location asks to turn it on; back from the settings with GPS on, the distance shows
		LocationManager lm = d.getSystemService(LocationManager.class);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		d.findViewById(R.id.detail_map_location).performClick();
		// With GPS off, tapping the location shows a dialog titled gps_not_enable. Its negative
		// button opens the location settings.
		assertEquals(d.getString(R.string.gps_not_enable), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		dialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next(d).getAction());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Resuming makes the page look at the provider again now that GPS is on.
		c.pause().resume();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(39.9990);
		here.setLongitude(116.3975);
		shadowOf(lm).simulateLocation(here);
		idle();
		// The text is the distance from this fix to restaurant 301, in km.
		assertEquals("11.13km", text(d, R.id.detail_map_location));
		assertTrue(d.findViewById(R.id.detail_map_location).isShown());
		// The coordinates are static, so they are zeroed for the tests that follow.
		LocationUtil.latitude = LocationUtil.longitude = 0;

		DetailActivity none = open(15, "302");
		none.findViewById(R.id.detail_image).performClick();
		// For restaurant 302, tapping the picture starts no screen.
		assertNull(next(none));

		// a recipe's video asks first when not on Wi-Fi
		DetailActivity recipe = open(14, "201");
		recipe.findViewById(R.id.detail_image).performClick();
		idle();
		// Off Wi-Fi, the tap only shows a dialog. The video screen with the clip's URL opens only
		// after the negative button.
		assertNull(next(recipe));
		dialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("http://video.update-host.example/video/clip-1.mp4", follow(recipe, VideoFullScreenPlayActivity.class).getIntent().getStringExtra("url"));
	}
}
