/*
 * Drives the editor, market and food-material screens the way JS would. Each test calls a native
 * module method through the bridge with call, opens the activity that call started with follow,
 * acts on its views, and checks the promise value or the last event emitted to JS. The Before
 * method clears Constant.UID and TelroRaEditor.promise because statics outlive a test in the
 * Robolectric sandbox, so each test starts with no user and no pending promise. The codes seen
 * here are 1 for a publish or an accepted call, 0 for going back and -1 for a refused empty uid.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.react.bridge.PromiseImpl;
import com.mellelia.ue.R;
import com.telrora.TelroRaEditor;
import com.utils.Constant;

import org.junit.Before;
import org.junit.Test;

import java.util.Map;

public class EditorActivityTest extends ScreenTestBase {

    /**
     * Because UID is null here, the empty-uid test sees a refusal until it sets "7" itself.
     */
    @Before
    public void noUser() {
        Constant.UID = null;
        TelroRaEditor.promise = null;
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The view must have a hint, since toString on a null hint throws.
     */
    private static String hint(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getHint().toString();
    }

    @Test
    public void editorDetailPublishesWhatWasWritten() throws Exception {
        // By the asserts below, the eight arguments are uid, title, content, picture path, sid,
        // address, lat and lon.
        PromiseImpl p = call("TelroRaEditor", "editorDetail", "7", "春笋", "", "pic/1.jpg", "s9", "杭州", "30.2", "null");
        EditorActivity editor = follow(host, EditorActivity.class);
        View root = editor.getWindow().getDecorView();
        assertEquals("春笋", text(root, R.id.et_editor_title));
        // The plain editor shows these hints, while the market and food screens show their own
        // content hints later.
        assertEquals("标题", hint(root, R.id.et_editor_title));
        assertEquals("写点什么吧", hint(root, R.id.et_editor_content));
        ((EditText) editor.findViewById(R.id.et_editor_content)).setText("油焖春笋");
        editor.findViewById(R.id.btn_publish).performClick();
        // Publishing resolves the promise this call returned, and value holds the map it was
        // resolved with.
        Map<?, ?> v = (Map<?, ?>) p.value;
        assertEquals(1, v.get("code"));
        assertEquals("7", v.get("uid"));
        assertEquals("s9", v.get("sid"));
        assertEquals("春笋", v.get("title"));
        assertEquals("油焖春笋", v.get("content"));
        assertEquals("pic/1.jpg", v.get("pic_url"));
        assertEquals("杭州", v.get("address"));
        assertEquals("30.2", v.get("lat"));
        // The lon passed as the string "null" comes back as an empty string, not as the text null.
        assertEquals("", v.get("lon"));
        // Once the promise is resolved, the module drops its static promise and the editor
        // finishes.
        assertNull(TelroRaEditor.promise);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void anEmptyUidIsRefusedAndGoingBackSettles() throws Exception {
        // Each of the three entry points gets an empty uid and must resolve at once with code -1.
        for (String[] m : new String[][]{{"TelroRaEditor", "editor"}, {"TelroRaMarket", "pushToMarket"}, {"TelroRaFoodMaterial", "pushToFoodMaterial"}}) {
            assertEquals(-1, ((Map<?, ?>) call(m[0], m[1], "").value).get("code"));
        }
        // No refused call started any activity.
        assertNull(shadowOf(host).getNextStartedActivity());

        // UID is set before the call so the last assert can show that the uid argument "8" leaves
        // it at "7".
        Constant.UID = "7";
        PromiseImpl p = call("TelroRaEditor", "editor", "8");
        EditorActivity editor = follow(host, EditorActivity.class);
        // Unlike editorDetail, the plain editor call starts with an empty title.
        assertEquals("", text(editor.getWindow().getDecorView(), R.id.et_editor_title));
        editor.findViewById(R.id.iv_nav_back).performClick();
        // Going back instead of publishing settles the promise with code 0, so it is not left
        // pending.
        assertEquals(0, ((Map<?, ?>) p.value).get("code"));
        assertNull(TelroRaEditor.promise);
        assertEquals("7", Constant.UID);
    }

    @Test
    public void marketDetailTakesTypeAndHoursAndSendsTheMarket() throws Exception {
        // The screen shows the market type and opening hours as given, and lat, passed as "null",
        // reaches the event as an empty string.
        PromiseImpl p = call("TelroRaMarket", "pushToMarketDetail", "7", "m3", "河坊街市集", "周末早市", "pic/m.jpg", "菜市", "周六,06:00 - 11:00", "杭州", "null", "null");
        MarketActivity market = follow(host, MarketActivity.class);
        View root = market.getWindow().getDecorView();
        assertEquals("菜市", text(root, R.id.tv_market_type));
        assertEquals("周六,06:00 - 11:00", text(root, R.id.tv_open_time));
        assertEquals("介绍一下市集(图片+文字)", hint(root, R.id.et_editor_content));

        // MarketTypeActivity is started for a result, its choice is handed back with reply, and
        // the label changes from 菜市 to 市集.
        market.findViewById(R.id.rl_market_type).performClick();
        MarketTypeActivity type = follow(market, MarketTypeActivity.class);
        type.findViewById(R.id.tv_market_shiji).performClick();
        reply(market, type);
        assertEquals("市集", text(root, R.id.tv_market_type));

        // The hours come from two nested result screens: the weekday picker replies to the hours
        // screen, which replies to the market screen.
        market.findViewById(R.id.rl_open_time).performClick();
        AddBusinessTimeActivity hours = follow(market, AddBusinessTimeActivity.class);
        hours.findViewById(R.id.rl_everyweek_day).performClick();
        AddWeekTimeActivity week = follow(hours, AddWeekTimeActivity.class);
        // Sunday is tapped before Saturday, yet the text lists 周六 first, so the order does not
        // follow the taps.
        week.findViewById(R.id.rl_addweek_sunday).performClick();
        week.findViewById(R.id.rl_addweek_saturday).performClick();
        week.findViewById(R.id.iv_nav_back).performClick();
        reply(hours, week);
        ((ToggleButton) hours.findViewById(R.id.toggle_allday)).setChecked(true);
        hours.findViewById(R.id.iv_nav_back).performClick();
        reply(market, hours);
        assertEquals("周六,周日,全天24小时", text(root, R.id.tv_open_time));

        market.findViewById(R.id.btn_publish).performClick();
        // The published market goes out as NativeModuleMarketEvent rather than through the
        // promise.
        Map<?, ?> e = event("NativeModuleMarketEvent");
        assertEquals("市集", e.get("markettype"));
        assertEquals("周六,周日,全天24小时", e.get("opentime"));
        assertEquals("河坊街市集", e.get("title"));
        assertEquals("m3", e.get("sid"));
        assertEquals("", e.get("lat"));
        // the call resolves once the editor opens; the market comes as the event
        assertEquals(1, ((Map<?, ?>) p.value).get("code"));
        // With a non-empty uid, pushToMarket resolves with 1 at once.
        assertEquals(1, ((Map<?, ?>) call("TelroRaMarket", "pushToMarket", "7").value).get("code"));
    }

    @Test
    public void foodMaterialSendsTheIngredient() throws Exception {
        PromiseImpl p = call("TelroRaFoodMaterial", "pushToFoodMaterial", "7");
        FoodMasterialActivity food = follow(host, FoodMasterialActivity.class);
        // The food screen uses the same content field with its own hint.
        assertEquals("介绍一下您的食材(图片+文字)", hint(food.getWindow().getDecorView(), R.id.et_editor_content));
        ((EditText) food.findViewById(R.id.et_editor_title)).setText("野生菌");
        food.findViewById(R.id.btn_publish).performClick();
        // Publishing emits NativeModuleFoodMaterialEvent with code, uid and the typed title.
        Map<?, ?> e = event("NativeModuleFoodMaterialEvent");
        assertEquals(1, e.get("code"));
        assertEquals("7", e.get("uid"));
        assertEquals("野生菌", e.get("title"));
        assertEquals(1, ((Map<?, ?>) p.value).get("code"));
        // The detail variant, given a sid and empty fields, also resolves with 1 straight away.
        assertEquals(1, ((Map<?, ?>) call("TelroRaFoodMaterial", "pushToFoodMaterialDetail", "7", "s2", "松茸", "", "", "", "", "").value).get("code"));
    }
}
