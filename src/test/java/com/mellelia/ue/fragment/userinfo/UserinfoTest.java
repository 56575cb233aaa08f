/*
 * Tests the profile screens of the user panel. It covers following another user from the shows
 * list and finding them among one's own follows, unfollowing, the login redirect once signed out,
 * praising and deleting one's own show, setting the avatar from the gallery or the camera with a
 * crop, and checking nickname, label, password and verification input. Each test signs in with an
 * account from account() and waits on backend replies with waitUntil or waitForTasks. backendDown
 * makes requests fail so that error paths can be checked. The helpers at the top read header
 * counts, tell follow state from the header button's text and tell which test picture an avatar
 * shows.
 */
package com.mellelia.ue.fragment.userinfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mellelia.ue.AppTestBase;
import com.mellelia.ue.R;
import com.mellelia.ue.activity.MainActivity;
import com.mellelia.ue.fragment.main.HomeFragment;
import com.mellelia.ue.fragment.main.LoginFragment;
import com.mellelia.ue.util.AppInforUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UserinfoTest extends AppTestBase {

	/**
	 * BUTTON is the header's action button, whose text changes with state: follow or unfollow on
	 * another's profile, verification on one's own. SAVE is the title bar's right button; it opens
	 * the editor from one's own profile and saves on a change screen.
	 */
	static final int BUTTON = R.id.userinfo_headerview_recognized, SAVE = R.id.titlebar_rightslidebtn;

	/** The user panel's profile, with its header loaded. */
	static void ownProfile(MainActivity a, String name) throws Exception {
		tap(a, R.id.userinfo_base_info_layout);
		// The nickname header is filled from the backend, so waiting for the expected name means
		// the profile has loaded.
		waitUntil("profile of " + name, () -> name.equals(text(a, R.id.userinfo_headerview_nickname)));
	}

	static MainActivity profile(String phone) throws Exception {
		MainActivity a = loggedIn(phone);
		ownProfile(a, phone);
		return a;
	}

	/**
	 * Parses a count view's text; text that is not a number throws NumberFormatException.
	 */
	static int num(MainActivity a, int id) {
		return Integer.parseInt(text(a, id));
	}

	/**
	 * True when the header button shows the given string resource, which is how the tests read
	 * follow and verification state.
	 */
	static boolean button(MainActivity a, int text) {
		return a.getString(text).equals(text(a, BUTTON));
	}

	/** From home, the profile of the first featured show's author (美食编辑), through the avatar. */
	static void editorsProfile(MainActivity a) throws Exception {
		tap(a, R.id.main_menu_show);
		// The pager's first child is a pull-to-refresh list, and the list inside it holds the
		// featured shows.
		ListView shows = ((PullToRefreshListView) ((ViewGroup) v(a, R.id.show_list_viewPager)).getChildAt(0)).getRefreshableView();
		waitUntil("featured shows", () -> shows.getCount() > 2);
		// Tapping the avatar on the first show row opens its author's profile.
		tap(row(shows, 1), R.id.showlist_item_userimg_bg);
		waitUntil("their profile", () -> "美食编辑".equals(text(a, R.id.userinfo_headerview_nickname)));
	}

	@Test
	public void followAnotherUserFromTheShowsThenFindThemInOwnFollows() throws Exception {
		String phone = account()[0];
		MainActivity a = profile(phone);
		// nothing yet: the empty view shows and the tabs are off
		assertEquals(View.VISIBLE, v(a, R.id.userinfo_empty_view).getVisibility());
		assertFalse(v(a, R.id.userinfo_headerview_item_attention).isEnabled());
		back(a);
		editorsProfile(a);
		// Viewing another profile leaves the signed-in user name unchanged, and that profile hides
		// the save button.
		assertEquals(phone, AppInforUtil.getUname(a));
		assertEquals(View.GONE, v(a, SAVE).getVisibility());
		ListView theirs = list(a, R.id.userinfo_listview);
		waitUntil("their shows", () -> theirs.getCount() > 4);
		row(theirs, 3).findViewById(R.id.show_list_item_more_btn).performClick();
		// On someone else's show, the more menu offers no delete.
		assertEquals(View.GONE, a.findViewById(R.id.delete).getVisibility());
		back(a);
		// The fans count is read before following so that both the +1 and the return to it can be
		// checked.
		int fans = num(a, R.id.userinfo_headerview_fans_num);
		assertTrue(button(a, R.string.add_fans));
		tap(a, BUTTON);
		waitUntil("followed", () -> button(a, R.string.delete_fans));
		assertEquals(fans + 1, num(a, R.id.userinfo_headerview_fans_num));
		back(a);
		back(a);
		// the follows tab opens, the only one with a count
		ownProfile(a, phone);
		ListView follows = list(a, R.id.userinfo_listview);
		// The profile list counts its items plus four other rows, with the first item at position
		// 3; one follow gives 5.
		waitUntil("follows", () -> follows.getCount() == 5);
		assertEquals("美食编辑", rowText(follows, 3, R.id.userinfo_item_nickname));
		follows.performItemClick(row(follows, 3), 3, 3);
		idle();
		waitUntil("their profile again", () -> button(a, R.string.delete_fans));
		tap(a, BUTTON);
		waitUntil("unfollowed", () -> button(a, R.string.add_fans));
		assertEquals(fans, num(a, R.id.userinfo_headerview_fans_num));
	}

	@Test
	public void unfollowingKeepsTheirShowsAndAGuestIsSentToLogin() throws Exception {
		MainActivity a = loggedIn(account()[0]);
		editorsProfile(a);
		// their one fan, with three shows and no fans; a page of their shows that comes after the switch is dropped
		waitForTasks();
		tap(a, R.id.userinfo_headerview_item_show);
		repliesWaiting();
		tap(a, R.id.userinfo_headerview_item_fans);
		ListView l = list(a, R.id.userinfo_listview);
		waitForTasks();
		assertEquals(5, l.getCount());
		l.performItemClick(row(l, 3), 3, 3);
		idle();
		// Seven rows are her three shows plus the four rows that are not shows.
		waitUntil("her shows", () -> "小厨娘".equals(text(a, R.id.userinfo_headerview_nickname)) && list(a, R.id.userinfo_listview).getCount() == 7);
		UserinfoFragment her = (UserinfoFragment) current(a);
		backendDown(true);
		her.onPullUpToRefresh(null);
		waitForTasks();
		// After the failed pull-up, her page counter is still 1.
		assertEquals(1, (int) getField(her, "cur_page"));
		backendDown(false);
		tap(a, BUTTON);
		waitUntil("followed", () -> button(a, R.string.delete_fans));
		tap(a, BUTTON);
		waitUntil("unfollowed", () -> button(a, R.string.add_fans));
		assertEquals(View.GONE, v(a, R.id.userinfo_empty_view).getVisibility());
		ListView shows = list(a, R.id.userinfo_listview);
		assertEquals(7, shows.getCount());
		// signed out meanwhile, as dialog 1 does it
		AppInforUtil.setUID(a, "");
		// With the UID emptied, the comment button leads to the login fragment.
		row(shows, 3).findViewById(R.id.show_list_item_commend_btn).performClick();
		assertTrue(current(a) instanceof LoginFragment);
	}

	@Test
	public void praiseAndDeleteOwnShowFromTheProfile() throws Exception {
		String[] me = account();
		// a show of the account's, posted as the release screen does
		HttpURLConnection c = (HttpURLConnection) new URL("http://app.example/index.php?g=api20&m=user&a=addshow&uuid=" + me[1]).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
		try (OutputStream out = c.getOutputStream()) {
			out.write("--b\r\nContent-Disposition: form-data; name=\"image\"; filename=\"a.jpg\"\r\n\r\nJPEG\r\n--b--\r\n".getBytes());
		}
		assertEquals(200, c.getResponseCode());
		MainActivity a = profile(me[0]);
		ListView shows = list(a, R.id.userinfo_listview);
		// One show plus the four other rows gives 5, with the show at position 3.
		waitUntil("own show", () -> shows.getCount() == 5);
		row(shows, 3).findViewById(R.id.show_list_item_praise_btn).performClick();
		// The praise line gives the number of people and then their names; here it is the
		// account's phone, which is also its nickname.
		waitUntil("praised", () -> rowText(shows, 3, R.id.showlist_item_priase).equals("1人赞过：" + me[0]));
		toast(a, R.string.priase_success);
		row(shows, 3).findViewById(R.id.show_list_item_more_btn).performClick();
		a.findViewById(R.id.delete).performClick();
		// Deleting brings the header's show count to 0 and the list back to only its four other
		// rows.
		waitUntil("deleted", () -> text(a, R.id.userinfo_headerview_show_num).equals("0") && shows.getCount() == 4);
		toast(a, R.string.delete_success);
	}

	/** The next activity started for a result (help pages are started without one). */
	static IntentForResult request(ShadowActivity sa) {
		IntentForResult r;
		while ((r = sa.getNextStartedActivityForResult()) != null && r.requestCode == -1);
		return r;
	}

	/**
	 * Tells the test pictures apart by bitmap width: the gallery one is 12 wide and the camera one
	 * is 16.
	 */
	static boolean shows(MainActivity a, int id, int size) {
		Object d = ((ImageView) v(a, id)).getDrawable();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == size;
	}

	@Test
	public void avatarFromTheGalleryOrTheCameraIsCroppedAndUploaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity a = profile(account()[0]);
		// On one's own profile SAVE opens the edit screen, where the avatar item lives.
		tap(a, SAVE);
		ShadowActivity sa = shadowOf(a);
		tap(a, R.id.userinfo_edit_head_item);
		tap(a, R.id.pic_album);
		IntentForResult pick = request(sa);
		picture(pick.intent, 12);
		sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
		waitUntil("gallery picture shown", () -> shows(a, R.id.userinfo_edit_head_image, 12));
		// a cancelled photo stops there; a taken one goes to the crop screen, whose result is uploaded
		tap(a, R.id.userinfo_edit_head_item);
		tap(a, R.id.pic_takephoto);
		sa.receiveResult(request(sa).intent, Activity.RESULT_CANCELED, null);
		assertNull(request(sa));
		tap(a, R.id.userinfo_edit_head_item);
		tap(a, R.id.pic_takephoto);
		IntentForResult photo = request(sa);
		picture(photo.intent, 16);
		sa.receiveResult(photo.intent, Activity.RESULT_OK, null);
		IntentForResult crop = request(sa);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop reads the photo from the same Uri the camera was told to write to.
		assertEquals(photo.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
		sa.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		waitUntil("camera picture shown", () -> shows(a, R.id.userinfo_edit_head_image, 16));
		// an upload that fails says so
		backendDown(true);
		tap(a, R.id.userinfo_edit_head_item);
		tap(a, R.id.pic_album);
		pick = request(sa);
		picture(pick.intent, 12);
		sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
		// The failed upload shows the network toast, and the profile below still shows the 16-wide
		// camera picture rather than this one.
		expectToast(NETWORK);
		backendDown(false);
		back(a);
		waitUntil("profile shows it", () -> shows(a, R.id.userinfo_headerview_image, 16));
	}

	/** Types into the change screen shown and saves. */
	static void save(MainActivity a, int field, String value) {
		type(a, field, value);
		tap(a, SAVE);
	}

	@Test
	public void nicknameAndLabelAreCheckedThenSavedAndShown() throws Exception {
		String phone = account()[0];
		MainActivity a = profile(phone);
		tap(a, SAVE);
		tap(a, R.id.userinfo_edit_nickname_item);
		int name = R.id.userinfo_change_nickname_edit, label = R.id.userinfo_change_label_edit;
		// Refusals come in order: an empty name, a one-character name that is too short, and a
		// name unchanged from the current one, which is the phone.
		save(a, name, "");
		toast(a, R.string.register_set_info_no_nickname);
		save(a, name, "新");
		toast(a, R.string.register_set_info_limit_nickname);
		save(a, name, phone);
		assertEquals("请变更昵称后保存！", ShadowToast.getTextOfLatestToast());
		save(a, name, "新名字");
		waitUntil("nickname saved", () -> "新名字".equals(text(a, R.id.userinfo_edit_nickname)));
		tap(a, R.id.userinfo_edit_label_item);
		save(a, label, "爱吃");
		waitUntil("label saved", () -> "爱吃".equals(text(a, R.id.userinfo_edit_label)));
		back(a);
		waitUntil("profile shows both", () -> "新名字".equals(text(a, R.id.userinfo_headerview_nickname))
				&& "爱吃".equals(text(a, R.id.userinfo_headerview_label)));
		// an unchanged label is refused; a blank one clears it
		tap(a, SAVE);
		tap(a, R.id.userinfo_edit_label_item);
		save(a, label, "爱吃");
		toast(a, R.string.change_label_error);
		// Whitespace and newlines alone count as blank. This clears the label, and the header then
		// hides its label view.
		save(a, label, " \n ");
		waitUntil("label cleared", () -> "".equals(text(a, R.id.userinfo_edit_label)));
		back(a);
		waitUntil("profile without label", () -> v(a, R.id.userinfo_headerview_label).getVisibility() == View.GONE);
	}

	/**
	 * Fills the old, new and repeat fields, then saves.
	 */
	static void password(MainActivity a, String old, String first, String second) {
		type(a, R.id.change_psw_old_psw_edit, old);
		type(a, R.id.change_psw_mew_psw_edit, first);
		save(a, R.id.change_psw_mew_psw_edit2, second);
	}

	@Test
	public void changedPasswordIsCheckedThenLogsIn() throws Exception {
		String phone = account()[0];
		MainActivity a = profile(phone);
		tap(a, SAVE);
		tap(a, R.id.userinfo_edit_changepas_item);
		// Refusals come in order: an empty old password, a mismatched repeat, a new password equal
		// to the old, five-character passwords under the length limit, and a wrong old password
		// that the backend refuses while the change screen stays open.
		password(a, "", "654321", "654321");
		toast(a, R.string.password_can_not_empty);
		password(a, "123456", "654321", "654320");
		toast(a, R.string.password_not_same);
		password(a, "123456", "123456", "123456");
		toast(a, R.string.password_same);
		password(a, "12345", "65432", "65432");
		toast(a, R.string.password_limit);
		password(a, "000000", "654321", "654321");
		expectToast(REFUSED);
		assertTrue(current(a) instanceof UserinfoChangePasswordFragment);
		password(a, "123456", "654321", "654321");
		// A successful change signs the user out and returns home. After that the old password
		// 123456 must fail and the new one must work.
		waitUntil("logged out at home", () -> current(a) instanceof HomeFragment && AppInforUtil.getUID(a).isEmpty());
		toast(a, R.string.change_psw_success);
		tap(a, R.id.userinfo_base_info_layout);
		login(a, phone, "123456");
		expectToast(REFUSED);
		assertTrue(current(a) instanceof LoginFragment);
		login(a, phone, "654321");
		waitUntil("logged in", () -> current(a) instanceof HomeFragment && !AppInforUtil.getUID(a).isEmpty());
		ownProfile(a, phone);
	}

	@Test
	public void verificationRequestIsCheckedThenPending() throws Exception {
		MainActivity a = profile(account()[0]);
		assertTrue(button(a, R.string.userinfo_unrecognized));
		tap(a, BUTTON);
		// The cases, in order, are a blank name, a ten-digit phone, a one-character name and a
		// valid pair. refusals holds the toasts for the first three, and the fourth submits.
		String[][] cases = { { " ", "13912345678" }, { "张三", "1391234567" }, { "张", "13912345678" }, { "张三", "13912345678" } };
		int[] refusals = { R.string.recoginzed_no_name_or_phone, R.string.phone_error, R.string.register_set_info_limit_nickname };
		for (int i = 0; i < cases.length; i++) {
			type(a, R.id.userinfo_real_name, cases[i][0]);
			type(a, R.id.userinfo_phone_num, cases[i][1]);
			tap(a, R.id.userinfo_recognized_submit);
			if (i < refusals.length)
				toast(a, refusals[i]);
		}
		waitUntil("pending", () -> button(a, R.string.userinfo_recognizeding));
		toast(a, R.string.recoginzed_submit_success);
		tap(a, BUTTON);
		// While the request is pending, tapping the header button leaves the profile on screen.
		assertTrue(current(a) instanceof UserinfoFragment);
	}
}
