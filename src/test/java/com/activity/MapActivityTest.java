/*
 * Checks the map picker that TelroRaMap opens. getLocation resolves with code 0 when the user goes
 * back, or with code 1 and lat, lon and the typed address on confirm. locationAddress only shows a
 * place and offers no way to pick one. Coordinates are passed lon first, then lat.
 * TelroRaMap.promise is cleared after each test because statics outlive a test.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.facebook.react.bridge.PromiseImpl;
import com.mellelia.ue.R;
import com.telrora.TelroRaMap;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class MapActivityTest extends ScreenTestBase {

    @After
    public void free() {
        TelroRaMap.promise = null;
    }

    @Test
    public void getLocationStartsAtTheGivenPlaceAndResolvesThePick() throws Exception {
        // This first call is abandoned with back to show that it resolves with code 0 before a
        // second call is made.
        PromiseImpl left = call("TelroRaMap", "getLocation", "116.4", "39.9");
        follow(host, MapActivity.class).findViewById(R.id.iv_nav_back).performClick();
        assertEquals(0, ((Map<?, ?>) left.value).get("code"));

        PromiseImpl p = call("TelroRaMap", "getLocation", "116.4", "39.9");
        MapActivity map = follow(host, MapActivity.class);
        ((EditText) map.findViewById(R.id.et_map_address)).setText("北京东城区");
        map.findViewById(R.id.btn_confirm).performClick();
        Map<?, ?> v = (Map<?, ?>) p.value;
        assertEquals(1, v.get("code"));
        assertEquals("39.9", v.get("lat"));
        assertEquals("116.4", v.get("lon"));
        assertEquals("北京东城区", v.get("address"));
        assertTrue(map.isFinishing());
    }

    @Test
    public void withNoCoordinatesItStartsAtTheDevicesPosition() throws Exception {
        // A lon of "null" and an empty lat count as no coordinates, and the intent carries code 2
        // for starting at the device's position.
        PromiseImpl p = call("TelroRaMap", "getLocation", "null", "");
        MapActivity map = follow(host, MapActivity.class);
        assertEquals(2, map.getIntent().getIntExtra("code", 0));
        // Confirming before any position is known only shows a toast and leaves the promise
        // unsettled.
        map.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请在地图上选择位置", ShadowToast.getTextOfLatestToast());
        assertFalse(p.settled);

        AMapLocation here = new AMapLocation();
        here.setLatLng(31.2, 121.5);
        here.setCity("上海市");
        // A fix at lat 31.2, lon 121.5 becomes the map's centre, which the tap below is measured
        // from.
        AMapLocationClient.deliver(here);
        View view = map.findViewById(R.id.map);
        long t = SystemClock.uptimeMillis();
        // a tap right of the centre picks a place east of the device
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, view.getWidth() / 2 + 100, view.getHeight() / 2, 0));
        map.findViewById(R.id.btn_confirm).performClick();
        Map<?, ?> v = (Map<?, ?>) p.value;
        // A purely horizontal offset keeps lat at 31.2 while lon grows past 121.5.
        assertEquals("31.2", v.get("lat"));
        assertTrue(Double.parseDouble((String) v.get("lon")) > 121.5);
    }

    @Test
    public void locationAddressOnlyShowsThePlace() throws Exception {
        call("TelroRaMap", "locationAddress", "116.4", "39.9", "北京东城区", "老字号");
        MapActivity map = follow(host, MapActivity.class);
        // Both the confirm button and the address field are hidden, so no pick can be made.
        assertEquals(View.GONE, map.findViewById(R.id.btn_confirm).getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.et_map_address).getVisibility());
    }
}
