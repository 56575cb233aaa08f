/*
 * Drives the show feed opened from home's show tile: ShowListFragment's tabs, releasing a photo
 * show, praise, comments, messages, sharing and deleting. The tests read the fragments' private
 * fields by reflection. The list keeps each tab's rows in tab + "_data" and its view in tab +
 * "_list", for the tabs featured, all, popularity, attention and mine. Before each test showState
 * resets MainApplication's static notice flag, ad position and unread count, and after it
 * resetShare clears UMSocialService's static share settings. To get a show into mine, login,
 * pickPhoto and publish must run in that order.
 */
package com.mellelia.ue.fragment.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.aviary.android.feather.FeatherActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mellelia.ue.AppTestBase;
import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.activity.DetailActivity;
import com.mellelia.ue.activity.MainActivity;
import com.mellelia.ue.entity.ShowCommentResult;
import com.mellelia.ue.entity.ShowListItemResult;
import com.mellelia.ue.fragment.main.LoginFragment;
import com.mellelia.ue.util.AppInforUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.SinaShareContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

@SuppressWarnings("unchecked")
public class ShowTest extends AppTestBase {

	private MainActivity a;
	private ShowListFragment list;

	@Before
	public void showState() {
		// show_notice true lets the notice banner appear, and SHOW_NUM 0 starts every test with no
		// unread messages. External storage is reported as mounted throughout.
		MainApplication.show_notice = true;
		MainApplication.cur_ad_position = 0;
		MainApplication.SHOW_NUM = 0;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void resetShare() {
		UMSocialService.nextAuth = null;
		// Puts back the default of no authorisation, so a share in a later test is not approved by
		// this test's setting.
		UMSocialService.nextShareStatus = UMSocialService.NOT_AUTHORISED;
		UMSocialService.opened = null;
	}

	@Test
	public void listsPageAndRefreshAndShowTheNotice() throws Exception {
		openShows();
		// Every featured row has recommend equal to 1.
		assertTrue(rows("featured").stream().allMatch(r -> r.recommend == 1));
		waitUntil("the notice banner", () -> v(a, R.id.show_list_notice_layout).getVisibility() == View.VISIBLE);
		v(a, R.id.show_list_notice_img).performClick();
		Intent notice = started(DetailActivity.class);
		// The notice image opens DetailActivity with cid 99 and a url ending in the notice's id.
		assertEquals(99, notice.getIntExtra("cid", 0));
		assertTrue(notice.getStringExtra("url").endsWith("id=401"));
		v(a, R.id.show_list_notice_exit).performClick();
		assertEquals(View.GONE, v(a, R.id.show_list_notice_layout).getVisibility());

		tab(R.id.show_list_all, "all");
		assertEquals(4, rows("all").size());
		list.onPullUpToRefresh(listView("all"));
		waitUntil("page 2", () -> rows("all").size() > 4);
		// Counting distinct ids checks that page two added no row already on page one.
		assertEquals(rows("all").size(), rows("all").stream().map(r -> r.id).distinct().count());
		list.onPullDownToRefresh(listView("all"));
		// Pulling down replaces the list with page one's four rows rather than adding to it.
		waitUntil("page 1 again", () -> rows("all").size() == 4);
		tab(R.id.show_list_popularity, "popularity");

		// attention and mine need a logged-in user. For 13800000002 they must hold only shows with
		// aid 1 and aid 2 respectively.
		login("13800000002");
		tab(R.id.show_list_attention, "attention");
		assertTrue(rows("attention").stream().allMatch(r -> r.aid.equals("1")));
		tab(R.id.show_list_mine, "mine");
		assertTrue(rows("mine").stream().allMatch(r -> r.aid.equals("2")));
	}

	@Test
	public void releaseFromTheGalleryAndShareOnWeibo() throws Exception {
		openShows();
		login("13800000001");
		pickPhoto(false);
		// Primes a Weibo authorisation and a share status of 200, so the release can share once it
		// succeeds.
		UMSocialService.nextAuth = new Bundle();
		UMSocialService.nextAuth.putString("uid", "w1");
		UMSocialService.nextShareStatus = 200;
		v(a, R.id.show_release_weibo_layout).performClick();
		assertEquals(View.VISIBLE, v(a, R.id.show_release_sina_share_check).getVisibility());
		// a release whose upload fails says so and stays
		type(a, R.id.show_release_content, "晒");
		// With the backend down, the release shows the NETWORK toast and stays on
		// ShowReleaseFragment.
		failing(() -> v(a, R.id.titlebar_rightslidebtn).performClick());
		assertEquals(NETWORK, ShadowToast.getTextOfLatestToast());
		assertTrue(current(a) instanceof ShowReleaseFragment);
		int toasts = ShadowToast.shownToastCount();
		String title = publish();
		// The successful publish raises exactly three toasts, counted from just before it.
		assertEquals(toasts + 3, ShadowToast.shownToastCount());
		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share");
		assertEquals(SHARE_MEDIA.SINA, share.posted[0]);
		String sid = rows("mine").get(0).id;
		// The shared text must hold the title immediately followed by the share URL built for the
		// new show's id.
		assertTrue(((SinaShareContent) share.media.get(SinaShareContent.class)).content.contains(title + MainApplication.getShareUrl("show", Integer.parseInt(sid))));
		tab(R.id.show_list_all, "all");
		// The new show also heads the all tab.
		assertEquals(sid, rows("all").get(0).id);
	}

	@Test
	public void praiseOpensThePraiseListAndTheDetailFromAMessage() throws Exception {
		openShows();
		login("13800000001");
		pickPhoto(true);
		publish();
		String sid = rows("mine").get(0).id;

		login("13800000002");
		tab(R.id.show_list_all, "all");
		tap(row("all", sid), R.id.show_list_item_praise_btn);
		// The praise counts once the new show's row reaches a prescount of 1.
		waitUntil("the praise counted", () -> rows("all").stream().anyMatch(r -> r.id.equals(sid) && r.prescount == 1));
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		tap(row("all", sid), R.id.show_list_item_praise_layout);
		ShowPraiseFragment praise = (ShowPraiseFragment) current(a);
		assertEquals("赞（1）", text(a, R.id.titlebar_text));
		waitUntil("the praise list", () -> ((List<?>) getField(praise, "data")).size() == 1);
		// a failed page is asked for again; a failed pull-down leaves no stale row
		failing(() -> praise.onPullUpToRefresh(null));
		// A failed pull-up leaves cur_page at 1, so the next pull asks for page 2 again.
		assertEquals(1, (int) getField(praise, "cur_page"));
		failing(() -> praise.onPullDownToRefresh(null));
		// A count of 2 is the header plus the single praise row, so the failed pull-down neither
		// dropped that row nor doubled it.
		assertEquals(2, ((PullToRefreshListView) getField(praise, "mlistview")).getRefreshableView().getCount());
		back(a);

		login("13800000001");
		ShowMessageFragment messages = openMessages();
		List<ShowCommentResult.Res> news = (List<ShowCommentResult.Res>) getField(messages, "data");
		// Locates the message about the new show. Position i + 1 skips the header.
		int i = news.stream().map(r -> r.sid).collect(Collectors.toList()).indexOf(sid);
		((ListView) ((PullToRefreshListView) getField(messages, "mlistview")).getRefreshableView()).performItemClick(null, i + 1, i + 1);
		idle();
		ShowDetailFragment detail = (ShowDetailFragment) current(a);
		// The owner's detail view lists the one earlier praise with the praiser's name. Praising
		// from the detail makes two, and the praise list title follows.
		waitUntil("the detail", () -> text(a, R.id.showlist_item_priase).equals("1人赞过：小厨娘"));
		tap(detail.getView(), R.id.show_list_item_praise_btn);
		waitUntil("the second praise", () -> text(a, R.id.showlist_item_priase).startsWith("2人赞过"));
		tap(detail.getView(), R.id.show_list_item_praise_layout);
		assertEquals("赞（2）", text(a, R.id.titlebar_text));
	}

	@Test
	public void commentThenDeleteTheComment() throws Exception {
		openShows();
		login("13800000001");
		String text = "看起来很好吃 " + System.nanoTime();
		ShowCommentFragment comments = comment("503", text);
		// Removes every non-digit from the title, so a title with 12 in parentheses gives 12.
		// After the delete the show must report total - 1.
		int total = Integer.parseInt(text(a, R.id.titlebar_text).replaceAll("\\D", ""));
		List<ShowCommentResult.Res> data = (List<ShowCommentResult.Res>) getField(comments, "data");
		int i = data.stream().map(c -> c.content).collect(Collectors.toList()).indexOf(text);
		// The row view comes from the fragment's own adapter at the comment's data index, so its
		// delete button acts on that comment.
		tap(((BaseAdapter) getField(comments, "adapter")).getView(i, null, ((PullToRefreshListView) getField(comments, "mlistview")).getRefreshableView()),
				R.id.show_comment_item_delete);
		// BUTTON_NEGATIVE is the button that confirms this delete, as the wait that follows shows.
		dialogButton(DialogInterface.BUTTON_NEGATIVE);
		waitUntil("the comment gone", () -> data.stream().noneMatch(c -> c.content.equals(text)));
		a.onBackPressed();
		// Back on the list, the show's comment count must be one lower than before.
		waitUntil("the show's comment count", () -> current(a) == list && rows("featured").stream().anyMatch(r -> r.id.equals("503") && r.commentscount == total - 1));
	}

	@Test
	public void messagesAreListedAndCleared() throws Exception {
		openShows();
		login("13800000002");
		String text = "求做法 " + System.nanoTime();
		// 13800000002 comments on show 501, so that 13800000001 then has a message about it.
		comment("501", text);
		back(a);
		login("13800000001");
		ShowMessageFragment messages = openMessages();
		assertTrue(((List<ShowCommentResult.Res>) getField(messages, "data")).stream().anyMatch(r -> r.content.equals(text)));
		// a failed page is asked for again; a show that failed to load ignores its buttons
		failing(() -> messages.onPullUpToRefresh(null));
		assertEquals(1, (int) getField(messages, "cur_page"));
		// While the backend is down, a message still opens ShowDetailFragment, but the praise
		// button on that unloaded show must not navigate anywhere.
		failing(() -> ((PullToRefreshListView) getField(messages, "mlistview")).getRefreshableView().performItemClick(null, 1, 1));
		tap(((ShowDetailFragment) current(a)).getView(), R.id.show_list_item_praise_btn);
		assertTrue(current(a) instanceof ShowDetailFragment);
		back(a);
		// Leaving the messages asks about deleting them, and BUTTON_NEGATIVE is the choice that
		// deletes, as the unread count below shows.
		a.onBackPressed();
		dialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(list, current(a));
		// once the messages are deleted, a pull-down finds none unread
		waitForTasks();
		list.onPullDownToRefresh(listView("featured"));
		waitForTasks();
		// With the messages deleted, SHOW_NUM drops to 0 and the unread button hides.
		assertEquals(0, MainApplication.SHOW_NUM);
		assertEquals(View.GONE, v(a, R.id.show_list_news_btn).getVisibility());
	}

	@Test
	public void aSwipedTabStaysAndAFailedPageIsAskedForAgain() throws Exception {
		openShows();
		ViewPager pager = (ViewPager) v(a, R.id.show_list_viewPager);
		pager.setCurrentItem(1);
		waitUntil("all shows", () -> !rows("all").isEmpty());
		// Closing the notice must not reset the pager to its first tab.
		tap(list.getView(), R.id.show_list_notice_exit);
		assertEquals(1, pager.getCurrentItem());
		PullToRefreshListView all = listView("all");
		failing(() -> list.onPullUpToRefresh(all));
		// A failed pull-up leaves cur_all_page at 1.
		assertEquals(1, (int) getField(list, "cur_all_page"));
		// a tab's page that comes after a swipe to another tab goes to its own list
		int shows = rows("all").size();
		pager.setCurrentItem(2);
		// Switching to popularity and straight back must leave the row count of all unchanged,
		// while popularity gets its own rows.
		repliesWaiting();
		pager.setCurrentItem(1);
		waitForTasks();
		assertEquals(shows, rows("all").size());
		assertTrue(!rows("popularity").isEmpty());
	}

	@Test
	public void guestsAreSentToLogin() throws Exception {
		openShows();
		// As a guest, the mine tab opens LoginFragment. Backing out returns the pager to tab 0.
		tap(list.getView(), R.id.show_list_mine);
		assertTrue(current(a) instanceof LoginFragment);
		a.onBackPressed();
		runFor(1000);
		assertEquals(0, ((ViewPager) v(a, R.id.show_list_viewPager)).getCurrentItem());
		waitUntil("featured again", () -> !rows("featured").isEmpty());
		// Praise, comment and more on a row each send a guest to login.
		for (int id : new int[] { R.id.show_list_item_praise_btn, R.id.show_list_item_commend_btn, R.id.show_list_item_more_btn }) {
			tap(row("featured", rows("featured").get(0).id), id);
			assertTrue(current(a) instanceof LoginFragment);
			back(a);
		}
		// The title bar button sends a guest to login as well.
		tap(list.getView(), R.id.titlebar_rightslidebtn);
		assertTrue(current(a) instanceof LoginFragment);
	}

	@Test
	public void emptyTextIsRefusedAndOnlyOwnShowsDeleteAndAShowShares() throws Exception {
		openShows();
		login("13800000002");
		tap(row("featured", "501"), R.id.show_list_item_more_btn);
		// 13800000002 does not own show 501, so its more panel hides delete.
		assertEquals(View.GONE, a.delete.getVisibility());
		a.onBackPressed();
		pickPhoto(true);
		// Publishing with no text is refused with a toast, and the release screen stays.
		v(a, R.id.titlebar_rightslidebtn).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertTrue(current(a) instanceof ShowReleaseFragment);
		publish();

		String sid = rows("mine").get(0).id;
		tap(row("mine", sid), R.id.show_list_item_more_btn);
		// On the user's own show, delete is visible. Share opens the share panel, which is
		// recorded in UMSocialService.opened.
		assertEquals(View.VISIBLE, a.delete.getVisibility());
		a.share.performClick();
		waitUntil("the share panel", () -> UMSocialService.opened != null);
		tap(row("mine", sid), R.id.show_list_item_more_btn);
		a.delete.performClick();
		waitUntil("the show gone", () -> rows("mine").stream().noneMatch(r -> r.id.equals(sid)));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

		// A comment of only spaces is refused. comment() skips its wait when the trimmed text is
		// empty.
		comment("501", "   ");
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
	}

	// helpers

	/** Runs the step while the backend is down and waits for its failure. */
	private static void failing(Runnable step) throws Exception {
		// waitForTasks runs before the backend comes back, so every request the step started meets
		// the failure.
		backendDown(true);
		step.run();
		waitForTasks();
		backendDown(false);
	}

	private void openShows() throws Exception {
		a = home();
		tap(a, R.id.main_menu_show);
		list = (ShowListFragment) current(a);
		waitUntil("featured shows", () -> !rows("featured").isEmpty());
	}

	/** Logs in from the show list, after a logout (as dialog 1 does it) if someone is logged in. */
	private void login(String phone) throws Exception {
		// Clearing the stored UID and UUID logs the user out, so the title bar button leads to
		// LoginFragment and not to the photo menu.
		AppInforUtil.setUID(a, "");
		AppInforUtil.setUUID(a, "");
		tap(list.getView(), R.id.titlebar_rightslidebtn);
		assertTrue(current(a) instanceof LoginFragment);
		// Every account here logs in with 123456.
		login(a, phone, "123456");
		waitUntil("login", () -> current(a) == list);
	}

	/** Takes a photo or picks one, playing the camera, gallery and crop parts, and passes it through the editor. */
	private void pickPhoto(boolean camera) throws Exception {
		ShadowActivity sa = shadowOf(a);
		tap(list.getView(), R.id.titlebar_rightslidebtn);
		tap(list.getView(), camera ? R.id.pic_takephoto : R.id.pic_album);
		// The first intent started for a result is the camera or gallery request.
		Intent pick = sa.getNextStartedActivityForResult().intent;
		assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_GET_CONTENT, pick.getAction());
		picture(pick, 60);
		Uri photo = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera returns no data and then starts a crop. Both paths end by handing the photo's
		// Uri back as the result data.
		if (camera) {
			sa.receiveResult(pick, Activity.RESULT_OK, null);
			pick = sa.getNextStartedActivityForResult().intent;
			assertEquals("com.android.camera.action.CROP", pick.getAction());
		}
		sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		// The editor is built from the intent the app started, and its result is handed back to a.
		reply(a, Robolectric.buildActivity(FeatherActivity.class, sa.getNextStartedActivityForResult().intent).setup().get());
		idle();
		assertTrue(current(a) instanceof ShowReleaseFragment);
	}

	/** Types a title on the release screen and publishes; returns once the show heads "mine". */
	private String publish() throws Exception {
		String title = "晒 " + System.nanoTime();
		type(a, R.id.show_release_content, title);
		v(a, R.id.titlebar_rightslidebtn).performClick();
		// Waits until the list is in front again and the newest mine row carries this title. The
		// nanoTime suffix keeps titles distinct between publishes.
		waitUntil("the new show in mine", () -> current(a) == list && !rows("mine").isEmpty() && title.equals(rows("mine").get(0).title));
		return title;
	}

	private ShowCommentFragment comment(String sid, String text) throws Exception {
		tap(row("featured", sid), R.id.show_list_item_commend_btn);
		ShowCommentFragment comments = (ShowCommentFragment) current(a);
		// The full-width parenthesis appears in the title once the comment count has loaded.
		waitUntil("the comments", () -> text(a, R.id.titlebar_text).contains("（"));
		type(a, R.id.show_comment_edit, text);
		tap(a, R.id.show_comment_submit);
		// Blank text is refused, so there is no new comment to wait for.
		if (!text.trim().isEmpty()) {
			waitUntil("the new comment", () -> ((List<ShowCommentResult.Res>) getField(comments, "data")).stream().anyMatch(c -> c.content.equals(text)));
		}
		return comments;
	}

	/** The unread mark appears on a pull-down; a tap on it opens the messages. */
	private ShowMessageFragment openMessages() throws Exception {
		// The unread mark is only updated on a pull-down of featured, so one is forced here.
		list.onPullDownToRefresh(listView("featured"));
		waitUntil("the unread mark", () -> v(a, R.id.show_list_news_btn).getVisibility() == View.VISIBLE);
		assertTrue(text(a, R.id.show_list_news_btn).endsWith("条新消息"));
		tap(list.getView(), R.id.show_list_news_btn);
		ShowMessageFragment messages = (ShowMessageFragment) current(a);
		waitUntil("the messages", () -> !((List<?>) getField(messages, "data")).isEmpty());
		return messages;
	}

	private void tab(int id, String name) throws Exception {
		tap(list.getView(), id);
		waitUntil(name + " shows", () -> !rows(name).isEmpty());
	}

	/** The row a list shows for a show, made by the list's own adapter. */
	private View row(String tab, String sid) throws Exception {
		ListView lv = listView(tab).getRefreshableView();
		// Finds the show's data index. The wrapped adapter takes that index without the header
		// offset.
		int i = rows(tab).stream().map(r -> r.id).collect(Collectors.toList()).indexOf(sid);
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(i, null, lv);
	}

	private Intent started(Class<?> cls) {
		Intent i;
		// Discards earlier started intents until it reaches the first whose component is the
		// wanted class.
		do {
			i = shadowOf(a).getNextStartedActivity();
		} while (!i.getComponent().getClassName().equals(cls.getName()));
		return i;
	}

	private List<ShowListItemResult.Res> rows(String tab) throws Exception {
		// The field name is the tab name plus _data, for example featured_data or all_data.
		return (List<ShowListItemResult.Res>) getField(list, tab + "_data");
	}

	private PullToRefreshListView listView(String tab) throws Exception {
		return (PullToRefreshListView) getField(list, tab + "_list");
	}
}
