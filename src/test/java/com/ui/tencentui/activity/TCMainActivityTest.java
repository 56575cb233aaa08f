/*
 * Tests the live list screen that the pushToLive bridge call opens. It covers the login to the IM
 * service and a banner built from image, cid and sid arrays given in parallel. It also covers the
 * points fetch, banner clicks sent back as an event, the publish and back buttons, and a forced
 * offline. Each test sets the IM login result with setLoginResult, 0 meaning success, and it is
 * restored after every test.
 */
package com.ui.tencentui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.activity.ScreenTestBase;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.PromiseImpl;
import com.mellelia.ue.R;
import com.tencent.TIMManager;
import com.ui.tencentui.logic.TCLoginMgr;
import com.ui.tencentui.logic.TCUserInfoMgr;
import com.utils.Constant;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

public class TCMainActivityTest extends ScreenTestBase {

    @After
    public void imDown() {
        // Restores 6014 after each test, so one test's successful login result does not carry into
        // the next.
        TIMManager.getInstance().setLoginResult(6014);
    }

    private TCMainActivity pushToLive(String uid, JavaOnlyArray images, JavaOnlyArray cids, JavaOnlyArray sids) throws Exception {
        // The signature passed is "sig-" plus the uid; any code other than 1 fails here before a
        // screen is followed.
        PromiseImpl p = call("TelroRaLive", "pushToLive", uid, "sig-" + uid, images, cids, sids);
        assertEquals(1, ((Map<?, ?>) p.value).get("code"));
        return follow(host, TCMainActivity.class);
    }

    private TCMainActivity pushToLive() throws Exception {
        // Two banners whose images, cids and sids line up by position, so the first banner stands
        // for cid 13 and sid s1.
        return pushToLive("1", JavaOnlyArray.of("http://media.example/ad/banner-1.png", "http://media.example/ad/start-1.png"),
                JavaOnlyArray.of("13", "14"), JavaOnlyArray.of("s1", "s2"));
    }

    private static int bannerCount(TCMainActivity main) {
        return ((ViewPager) main.findViewById(R.id.vp_banner)).getAdapter().getCount();
    }

    @Test
    public void pushToLiveOpensTheListLoggedInWithThePoints() throws Exception {
        TIMManager.getInstance().setLoginResult(0);
        // Clearing the stored total first makes the wait below see the value this screen fetches,
        // not one an earlier test left.
        Constant.TOTALPOINT = null;
        TCMainActivity main = pushToLive();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.contentPanel) instanceof TCLiveListFragment);
        assertEquals(2, bannerCount(main));
        assertEquals("1", TCLoginMgr.getInstance().getLastUserInfo().identifier);
        assertEquals("1", ReflectionHelpers.getField(TCUserInfoMgr.getInstance(), "mUserId"));
        assertNull(ShadowToast.getTextOfLatestToast());
        // The points arrive asynchronously, so the test polls until the fetched total reaches
        // 1280.
        waitUntil("the total points", () -> "1280".equals(Constant.TOTALPOINT));
        ((ViewPager) main.findViewById(R.id.vp_banner)).getChildAt(0).performClick();
        // Clicking the first banner sends its pair (13, s1) to the script side as
        // NativeModuleLiveEvent and closes the list.
        Map<?, ?> e = event("NativeModuleLiveEvent");
        assertEquals("13", e.get("cid"));
        assertEquals("s1", e.get("sid"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void liveshowOpensThePublishScreenAndBackCloses() throws Exception {
        TCMainActivity main = pushToLive();
        main.findViewById(R.id.liveshow).performClick();
        TCPublishSettingActivity publish = follow(main, TCPublishSettingActivity.class);
        assertEquals("直播信息", ((TextView) publish.findViewById(R.id.tv_nav_title)).getText().toString());
        // The back button closes the list screen itself, even with the publish screen started on
        // top.
        main.findViewById(R.id.back).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aKickOutTellsTheUserAndCloses() throws Exception {
        TIMManager.getInstance().setLoginResult(0);
        TCMainActivity main = pushToLive();
        TIMManager.getInstance().forceOffline(); // the account logged in elsewhere
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("您的帐号已在其他地方登录", shadowOf(dialog).getMessage().toString());
        // Confirming the dialog is what closes the screen.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aFailedLoginIsToldAndMissingArraysLeaveTheBannerEmpty() throws Exception {
        // An empty uid and signature with null arrays are refused with code -1 and open nothing.
        assertEquals(-1, ((Map<?, ?>) call("TelroRaLive", "pushToLive", "", "", null, null, null).value).get("code"));
        // Uid 2 with null arrays still opens the screen; with no successful login set, a toast
        // reports the failure and the banner has no pages.
        TCMainActivity main = pushToLive("2", null, null, null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录失败"));
        assertEquals(0, bannerCount(main));
    }
}
