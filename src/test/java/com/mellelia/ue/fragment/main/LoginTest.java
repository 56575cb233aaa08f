/*
 * Drives the login screen of MainActivity through phone and Weibo sign-in, then checks what the
 * home screen, toasts and the values stored by AppInforUtil show afterwards. Weibo sign-in is
 * scripted through the static UMSocialService.nextAuth and nextInfo fields: weiboWillAuthorise
 * fills them before a tap and resetSignIn clears them after every test. Each test starts from
 * loginScreen() and reads its outcome from the current fragment, the latest toast and
 * AppInforUtil.
 */
package com.mellelia.ue.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;

import com.mellelia.ue.AppTestBase;
import com.mellelia.ue.R;
import com.mellelia.ue.activity.MainActivity;
import com.mellelia.ue.callback.OnResultListener;
import com.mellelia.ue.task.BaseAsyncTask;
import com.mellelia.ue.task.LoginAsyncTask;
import com.mellelia.ue.util.AppInforUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.utils.OauthHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

public class LoginTest extends AppTestBase {

	/**
	 * The two fields are static, so without this reset an authorisation primed in one test would
	 * still be waiting in the next one.
	 */
	@After
	public void resetSignIn() {
		UMSocialService.nextAuth = null;
		UMSocialService.nextInfo = null;
	}

	/**
	 * Primes one successful Weibo sign-in. The auth bundle and the profile map carry the same uid,
	 * the profile has the given screen name, and the avatar URL is fixed so a test can read it
	 * back from AppInforUtil.getImg_url.
	 */
	static void weiboWillAuthorise(String uid, String name) {
		Bundle auth = new Bundle();
		auth.putString("uid", uid);
		UMSocialService.nextAuth = auth;
		Map<String, Object> info = new HashMap<>();
		info.put("uid", uid);
		info.put("screen_name", name);
		info.put("profile_image_url", "http://img.example/head/user-2.png");
		UMSocialService.nextInfo = info;
	}

	@Test
	public void phoneLoginRefusesAWrongPasswordThenShowsTheUser() throws Exception {
		MainActivity a = loginScreen();
		login(a, "13800000001", "654321");
		// A wrong password must leave the user on LoginFragment, so the right password can then be
		// tried on the same screen.
		expectToast(REFUSED);
		assertTrue(current(a) instanceof LoginFragment);
		login(a, "13800000001", "123456");
		homeShows(a, "美食编辑");
		assertEquals("每天分享一道好菜", text(a, R.id.userinfo_label));
		assertEquals("13800000001", AppInforUtil.getPhone(a));
	}

	@Test
	public void loginChecksTheFieldsBeforeAsking() throws Exception {
		MainActivity a = loginScreen();
		String empty = a.getString(R.string.login_empty), bad = a.getString(R.string.phone_error);
		// Each case must be refused before any request. An empty phone or an empty password gives
		// login_empty, and a number starting with 2 or one only ten digits long gives phone_error.
		login(a, "", "123456");
		assertEquals(empty, ShadowToast.getTextOfLatestToast());
		login(a, "13800000001", "");
		assertEquals(empty, ShadowToast.getTextOfLatestToast());
		login(a, "23800000001", "123456");
		assertEquals(bad, ShadowToast.getTextOfLatestToast());
		login(a, "1380000000", "123456");
		assertEquals(bad, ShadowToast.getTextOfLatestToast());
		// Running the clock for a second shows that no late reply moves the screen on or stores a
		// UID.
		runFor(1000);
		assertTrue(current(a) instanceof LoginFragment);
		assertEquals("", AppInforUtil.getUID(a));
	}

	@Test
	public void weiboLoginAfterAFailedPhoneLoginShowsTheWeiboUserAndLogoutForgetsTheAuthorisation() throws Exception {
		MainActivity a = loginScreen();
		login(a, "13800000001", "654321");
		expectToast(REFUSED);
		// A nanoTime uid gives each run a distinct Weibo user id.
		weiboWillAuthorise("w" + System.nanoTime(), "微博食客");
		tap(a, R.id.login_sina);
		homeShows(a, "微博食客");
		assertTrue(AppInforUtil.getIsWeibo(a));
		assertEquals("http://img.example/head/user-2.png", AppInforUtil.getImg_url(a));
		assertTrue(OauthHelper.isAuthenticatedAndTokenNotExpired(a, SHARE_MEDIA.SINA));
		logout(a);
		assertFalse(AppInforUtil.getIsWeibo(a));
		assertFalse(OauthHelper.isAuthenticatedAndTokenNotExpired(a, SHARE_MEDIA.SINA));
	}

	@Test
	public void weiboLoginStopsWhenNotAuthorisedOrWithoutAProfile() throws Exception {
		MainActivity a = loginScreen();
		// With nothing primed the authorisation yields nothing, and the tap must leave the login
		// screen in place.
		tap(a, R.id.login_sina);
		assertTrue(current(a) instanceof LoginFragment);
		weiboWillAuthorise("w1", "");
		// Authorisation succeeds but the profile fetch yields nothing, which must end in
		// sina_login_error with no UID stored.
		UMSocialService.nextInfo = null;
		tap(a, R.id.login_sina);
		assertEquals(a.getString(R.string.sina_login_error), ShadowToast.getTextOfLatestToast());
		runFor(1000);
		assertTrue(current(a) instanceof LoginFragment);
		assertEquals("", AppInforUtil.getUID(a));
	}

	@Test
	public void aTaskHandsItsResultOnOnTheMainThread() throws Exception {
		MainActivity a = loginScreen();
		// A one-slot array lets the anonymous listener hand a value back, because captured locals
		// must be effectively final.
		Thread[] on = new Thread[1];
		LoginAsyncTask task = new LoginAsyncTask(a);
		task.setResultListener(new OnResultListener() {
			public void OnSuccess(BaseAsyncTask t, String result) {
				on[0] = Thread.currentThread();
			}
			public void OnFailed(BaseAsyncTask t, String msg) {
			}
		});
		task.execute("13800000001", "123456");
		// The reply arrives asynchronously, so the test polls until the listener has recorded its
		// thread.
		waitUntil("the reply", () -> on[0] != null);
		assertSame(Looper.getMainLooper().getThread(), on[0]);
	}
}
