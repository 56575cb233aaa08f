/*
 * Tests the pay screen opened by TelroRaPay.payStart, with Billing.setPaid deciding the outcome.
 * The flag is reset after each test so that unpaid is the default. Both cases report through
 * NativeModulePayEvent: code 1 with the orderId closes the screen, while code 0 shows 支付失败 and
 * keeps it open.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.billing.Billing;
import com.mellelia.ue.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class PayActivityTest extends ScreenTestBase {

    @After
    public void unpaid() {
        Billing.setPaid(false);
    }

    /**
     * Opens the screen for order A1001, checks the name and id shown, and taps pay. The id label
     * only has to contain A1001, not equal it.
     */
    private PayActivity payStart() throws Exception {
        call("TelroRaPay", "payStart", "年夜饭套餐", "A1001");
        PayActivity pay = follow(host, PayActivity.class);
        assertEquals("年夜饭套餐", ((TextView) pay.findViewById(R.id.tv_order_name)).getText().toString());
        assertTrue(((TextView) pay.findViewById(R.id.tv_order_id)).getText().toString().contains("A1001"));
        pay.findViewById(R.id.btn_pay).performClick();
        return pay;
    }

    @Test
    public void payStartPaysTheOrderAndTellsJs() throws Exception {
        Billing.setPaid(true);
        PayActivity pay = payStart();
        Map<?, ?> e = event("NativeModulePayEvent");
        assertEquals(1, e.get("code"));
        assertEquals("A1001", e.get("orderId"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void anUnpaidOrderIsToldAndStaysOpen() throws Exception {
        PayActivity pay = payStart();
        assertEquals(0, event("NativeModulePayEvent").get("code"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
    }
}
