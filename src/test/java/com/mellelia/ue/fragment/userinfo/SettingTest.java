/*
 * Exercises the settings area reached from the user panel. It covers the wifi-only video switch
 * and its effect on playing a favourite video recipe, clearing the file cache behind a
 * confirmation, the about screen's mail intent, feedback validation, announcement links, the push
 * and Weibo binding switches, and sharing the app to WeChat or by SMS. UMSocialService and
 * WXAPIFactory keep static state that tests set, so it is reset after each test to keep the tests
 * independent.
 */
package com.mellelia.ue.fragment.userinfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.mellelia.ue.AppTestBase;
import com.mellelia.ue.R;
import com.mellelia.ue.activity.DetailActivity;
import com.mellelia.ue.activity.MainActivity;
import com.mellelia.ue.activity.VideoFullScreenPlayActivity;
import com.mellelia.ue.fragment.main.LoginFragment;
import com.mellelia.ue.util.AppInforUtil;
import com.mellelia.ue.util.FileCache;
import com.mellelia.ue.widget.SwitchButton;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.utils.OauthHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class SettingTest extends AppTestBase {

	@After
	public void resetStandIns() {
		// A null nextAuth makes the next authorisation fail, as the binding test expects on its
		// first tap.
		UMSocialService.nextAuth = null;
		WXAPIFactory.installed = false;
		WXAPIFactory.sent.clear();
	}

	/** The video recipe among the favourites, its detail page loaded. */
	static DetailActivity videoRecipe(MainActivity a) throws Exception {
		// The master-menu favourites hold the cid 14 recipe added by the wifi test; with the two
		// other rows the list counts 3, and the recipe is at position 1.
		tap(a, R.id.userinfo_collection_master_menu_item);
		ListView l = list(a, R.id.favorite_listview);
		waitUntil("favourite recipe", () -> l.getCount() == 3);
		shadowOf(a).clearNextStartedActivities();
		l.performItemClick(row(l, 1), 1, 1);
		DetailActivity d = follow(a, DetailActivity.class);
		waitUntil("video recipe", () -> d.findViewById(R.id.detail_play_icon).getVisibility() == View.VISIBLE);
		// Cleared again so the caller can tell whether the image tap started the full-screen
		// player or only raised the wifi dialog.
		shadowOf(d).clearNextStartedActivities();
		d.findViewById(R.id.detail_image).performClick();
		idle();
		return d;
	}

	@Test
	public void wifiOnlyVideoAsksOffWifiUntilSwitchedOff() throws Exception {
		String[] me = account();
		api("user&a=addCol&cid=14&sid=201&uuid=" + me[1]);
		MainActivity a = loggedIn(me[0]);
		DetailActivity d = videoRecipe(a);
		// The wifi-only switch starts checked, so tapping the video shows the wifi dialog and
		// starts nothing.
		assertEquals(a.getString(R.string.setting_wifi_dialog_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(shadowOf(d).getNextStartedActivity());
		d.finish();
		back(a);
		tap(a, R.id.userinfo_setting);
		SwitchButton wifi = (SwitchButton) v(a, R.id.setting_wifi_switch);
		assertTrue(wifi.getCheck());
		// Turning the switch off is stored in AppInforUtil at once, so the second visit starts
		// VideoFullScreenPlayActivity directly.
		wifi.performClick();
		assertFalse(AppInforUtil.getWifiVideo(a));
		back(a);
		d = videoRecipe(a);
		assertEquals(VideoFullScreenPlayActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void clearCacheAsksFirstAndAboutShowsTheVersion() throws Exception {
		MainActivity a = home();
		File cached = new File(new FileCache().getCacheDir(), "cached");
		// The settings row shows the size in MB while this 200 KB file is present and in KB after
		// it is cleared.
		Files.write(cached.toPath(), new byte[200 * 1024]);
		tap(a, R.id.userinfo_setting);
		// a guest has no logout row
		assertEquals(View.GONE, v(a, R.id.setting_logout_layout).getVisibility());
		assertTrue(text(a, R.id.setting_memory_text).endsWith("MB）"));
		tap(a, R.id.setting_clear_memory);
		// In this dialog the positive button keeps the cache, since the file still exists, and the
		// negative button deletes it.
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(cached.exists());
		tap(a, R.id.setting_clear_memory);
		dialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(cached.exists());
		assertTrue(text(a, R.id.setting_memory_text).endsWith("KB）"));
		toast(a, R.string.setting_delete_dir_success);
		tap(a, R.id.setting_about);
		assertEquals("V1.0 版本", text(a, R.id.about_version));
		shadowOf(a).clearNextStartedActivities();
		tap(a, R.id.userinfo_about_email);
		// The email tap starts a chooser, and its EXTRA_INTENT holds the mail intent whose first
		// recipient is the string resource.
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(a.getString(R.string.userinfo_about_email_detail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		back(a);
		// binding needs a user
		tap(a, R.id.setting_binding);
		assertTrue(current(a) instanceof LoginFragment);
	}

	@Test
	public void feedbackNeedsContentAndAPhoneOrEmailThenIsSent() throws Exception {
		MainActivity a = home();
		tap(a, R.id.userinfo_setting);
		tap(a, R.id.setting_feedback);
		// Empty content is refused before the contact is checked; "abc" is then refused as neither
		// a phone number nor an email.
		tap(a, R.id.feedback_submit);
		toast(a, R.string.feedback_empty);
		type(a, R.id.feedback_content_edit, "很好用");
		type(a, R.id.feedback_contact_edit, "abc");
		tap(a, R.id.feedback_submit);
		toast(a, R.string.phone_or_email_error);
		type(a, R.id.feedback_contact_edit, "me@example.com");
		tap(a, R.id.feedback_submit);
		// A valid submission returns to the settings fragment, and then the success toast shows.
		waitUntil("back in settings", () -> current(a) instanceof SettingFragment);
		toast(a, R.string.feedback_success);
	}

	@Test
	public void announcementsListAndOpenTheirLinks() throws Exception {
		MainActivity a = home();
		tap(a, R.id.userinfo_notification);
		ListView l = list(a, R.id.announcement_listview);
		waitUntil("announcements", () -> l.getCount() > 2);
		shadowOf(a).clearNextStartedActivities();
		// The first and last positions are not announcements, so the loop covers only positions 1
		// to count minus 2.
		for (int i = 1; i < l.getCount() - 1; i++) {
			// Only the notice with this title is an activity with a page to open; any other tap
			// must start nothing.
			boolean activity = rowText(l, i, R.id.announcement_item_title).equals("周末美食市集开幕");
			l.performItemClick(row(l, i), i, i);
			// only an activity's notice opens, on its page
			Intent link = shadowOf(a).getNextStartedActivity();
			assertEquals(activity, link != null);
			if (activity) {
				assertEquals(13, link.getIntExtra("cid", 0));
				assertEquals("http://app.appsite.example/index.php?g=api20&m=scene&a=getinfo&id=401", link.getStringExtra("url"));
			}
		}
	}

	/** The binding screen from settings, its push state loaded. */
	static void binding(MainActivity a) throws Exception {
		tap(a, R.id.setting_binding);
		waitForTasks();
	}

	@Test
	public void pushAndAccountBindingFollowTheirSwitches() throws Exception {
		MainActivity a = loggedIn(account()[0]);
		tap(a, R.id.userinfo_setting);
		binding(a);
		SwitchButton push = (SwitchButton) v(a, R.id.userinfo_binding_notice_switch);
		// Push starts on. Reopening the screen shows the stored state, so the off state must
		// survive leaving the screen.
		assertTrue(push.getCheck());
		push.performClick();
		expectToast(a.getString(R.string.setting_post_set_close_success));
		back(a);
		binding(a);
		push = (SwitchButton) v(a, R.id.userinfo_binding_notice_switch);
		assertFalse(push.getCheck());
		push.performClick();
		expectToast(a.getString(R.string.setting_post_set_open_success));
		// Weibo: refused, then authorised, then unbound
		SwitchButton sina = (SwitchButton) v(a, R.id.userinfo_binding_sina_switch);
		sina.performClick();
		assertFalse(sina.getCheck());
		toast(a, R.string.authorization_failed);
		// A bundle carrying a uid makes the next authorisation succeed, which turns the switch on.
		UMSocialService.nextAuth = new Bundle();
		UMSocialService.nextAuth.putString("uid", "w1");
		sina.performClick();
		assertTrue(sina.getCheck());
		back(a);
		binding(a);
		sina = (SwitchButton) v(a, R.id.userinfo_binding_sina_switch);
		// Reopened, the screen still shows Weibo bound; the next tap unbinds it and drops the
		// stored SINA token.
		assertTrue(sina.getCheck());
		sina.performClick();
		toast(a, R.string.weibo_solution_success);
		assertFalse(OauthHelper.isAuthenticatedAndTokenNotExpired(a, SHARE_MEDIA.SINA));
	}

	@Test
	public void shareTheAppToWeChatOrBySms() throws Exception {
		MainActivity a = home();
		tap(a, R.id.userinfo_share_layout);
		tap(a, R.id.userinfo_share_wechat);
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
		// With WeChat reported as not installed, the tap only toasts and sends no request.
		assertTrue(WXAPIFactory.sent.isEmpty());
		WXAPIFactory.installed = true;
		tap(a, R.id.userinfo_share_wechat);
		tap(a, R.id.userinfo_share_circle_wechat);
		// to a friend (scene 0, spm channel 1), then to Moments (scene 1, channel 2)
		for (int i = 0; i < 2; i++) {
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sent.get(i);
			assertEquals(i, req.scene);
			assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.startsWith("http://www.sample-app.example?spm=" + (i + 1) + ".2."));
		}
		shadowOf(a).clearNextStartedActivities();
		tap(a, R.id.userinfo_share_sms);
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS body carries channel 0 in its spm parameter, next to the WeChat channels 1 and
		// 2.
		assertTrue(sms.getStringExtra("sms_body").contains("?spm=0.2."));
	}
}
