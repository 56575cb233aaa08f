package com.mellelia.ue.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mellelia.ue.AppTestBase;
import com.mellelia.ue.R;
import com.mellelia.ue.activity.DetailActivity;
import com.mellelia.ue.activity.MainActivity;
import com.mellelia.ue.fragment.userinfo.SettingFragment;
import com.mellelia.ue.util.AppInforUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.utils.OauthHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

public class LoginTest extends AppTestBase {

	/** What CheckResultCode shows for the backend's refusal (code -1). */
	public static final String REFUSED = "操作失败，请稍后重试（-1）";

	@After
	public void resetSignIn() {
		UMSocialService.nextAuth = null;
		UMSocialService.nextInfo = null;
	}

	/** Launches to home and taps the user panel, which sends a guest to the login screen. */
	public static MainActivity loginScreen() {
		MainActivity a = launch();
		runFor(4000);
		openLogin(a);
		return a;
	}

	public static void openLogin(MainActivity a) {
		tap(a, R.id.userinfo_base_info_layout);
		assertTrue(current(a) instanceof LoginFragment);
	}

	public static void type(MainActivity a, int id, String text) {
		((TextView) ((Fragment) current(a)).getView().findViewById(id)).setText(text);
	}

	public static void tap(MainActivity a, int id) {
		((Fragment) current(a)).getView().findViewById(id).performClick();
		idle();
	}

	public static void login(MainActivity a, String phone, String pass) {
		type(a, R.id.login_account, phone);
		type(a, R.id.login_password, pass);
		tap(a, R.id.login_login);
	}

	public static void homeShows(MainActivity a, String name) throws Exception {
		TextView nickname = a.findViewById(R.id.userinfo_nickname);
		waitUntil("home showing " + name, () -> current(a) instanceof HomeFragment && name.equals(nickname.getText().toString()));
	}

	public static String label(MainActivity a) {
		return ((TextView) a.findViewById(R.id.userinfo_label)).getText().toString();
	}

	/** Settings, logout, and the dialog's confirm button. */
	public static void logout(MainActivity a) throws Exception {
		tap(a, R.id.userinfo_setting);
		assertTrue(current(a) instanceof SettingFragment);
		tap(a, R.id.setting_logout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		homeShows(a, a.getString(R.string.userinfo_login));
		assertEquals("", AppInforUtil.getUID(a));
	}

	public static void expectToast(String text) throws Exception {
		waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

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
		expectToast(REFUSED);
		assertTrue(current(a) instanceof LoginFragment);
		login(a, "13800000001", "123456");
		homeShows(a, "美食编辑");
		assertEquals("每天分享一道好菜", label(a));
		assertEquals("13800000001", AppInforUtil.getPhone(a));
	}

	@Test
	public void loginChecksTheFieldsBeforeAsking() throws Exception {
		MainActivity a = loginScreen();
		String empty = a.getString(R.string.login_empty), bad = a.getString(R.string.phone_error);
		login(a, "", "123456");
		assertEquals(empty, ShadowToast.getTextOfLatestToast());
		login(a, "13800000001", "");
		assertEquals(empty, ShadowToast.getTextOfLatestToast());
		login(a, "23800000001", "123456");
		assertEquals(bad, ShadowToast.getTextOfLatestToast());
		login(a, "1380000000", "123456");
		assertEquals(bad, ShadowToast.getTextOfLatestToast());
		runFor(1000);
		assertTrue(current(a) instanceof LoginFragment);
		assertEquals("", AppInforUtil.getUID(a));
	}

	@Test
	public void weiboLoginShowsTheWeiboUser() throws Exception {
		MainActivity a = loginScreen();
		weiboWillAuthorise("w" + System.nanoTime(), "微博食客");
		tap(a, R.id.login_sina);
		homeShows(a, "微博食客");
		assertTrue(AppInforUtil.getIsWeibo(a));
		assertEquals("http://img.example/head/user-2.png", AppInforUtil.getImg_url(a));
	}

	@Test
	public void weiboLoginStopsWhenNotAuthorisedOrWithoutAProfile() throws Exception {
		MainActivity a = loginScreen();
		tap(a, R.id.login_sina);
		assertTrue(current(a) instanceof LoginFragment);
		weiboWillAuthorise("w1", "");
		UMSocialService.nextInfo = null;
		tap(a, R.id.login_sina);
		assertEquals(a.getString(R.string.sina_login_error), ShadowToast.getTextOfLatestToast());
		runFor(1000);
		assertTrue(current(a) instanceof LoginFragment);
		assertEquals("", AppInforUtil.getUID(a));
	}

	@Test
	public void logoutFromSettingsForgetsTheUserAndTheWeiboAuthorisation() throws Exception {
		MainActivity a = loginScreen();
		weiboWillAuthorise("w" + System.nanoTime(), "微博游客");
		tap(a, R.id.login_sina);
		homeShows(a, "微博游客");
		assertTrue(OauthHelper.isAuthenticatedAndTokenNotExpired(a, SHARE_MEDIA.SINA));
		logout(a);
		assertFalse(AppInforUtil.getIsWeibo(a));
		assertFalse(OauthHelper.isAuthenticatedAndTokenNotExpired(a, SHARE_MEDIA.SINA));
	}

	@Test
	public void collectingWhenLoggedOutOpensLoginOnlyThenCollects() throws Exception {
		MainActivity a = launch();
		runFor(4000);
		tap(a, R.id.main_menu_menu_video);
		ListView list = ((PullToRefreshListView) ((Fragment) current(a)).getView().findViewById(R.id.master_menu_listview)).getRefreshableView();
		waitUntil("recipes", () -> list.getAdapter().getCount() > 2);
		list.performItemClick(list.getChildAt(1), 1, 1);
		DetailActivity d = Robolectric.buildActivity(DetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		runFor(1000);
		d.findViewById(R.id.detail_nav_collection).performClick();
		idle();
		Intent intent = shadowOf(d).getNextStartedActivity();
		assertTrue(intent.getBooleanExtra("loginonly", false));
		MainActivity only = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();
		assertTrue(current(only) instanceof LoginFragment);
		login(only, "13800000002", "123456");
		waitUntil("login-only screen closes", only::isFinishing);
		d.findViewById(R.id.detail_nav_collection).performClick();
		expectToast(d.getString(R.string.add_collection_success));
	}
}
