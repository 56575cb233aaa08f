package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ReactContext;
import com.mellelia.ue.MainActivity;
import com.mellelia.ue.ReactHostTestBase;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.Map;

/**
 * Starts the React Native host, whose modules a test calls through the bridge as JS would, and follows the screens
 * they open.
 */
public abstract class ScreenTestBase extends ReactHostTestBase {

    protected MainActivity host;
    protected ReactContext bridge;

    @Before
    public void startHost() {
        host = host();
        shadowOf(host).clearNextStartedActivities(); // its permission request
        bridge = react();
    }

    /** Opens the activity that from started last, as Android would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Hands the result child finished with back to from, which started it for a result. */
    protected static void reply(Activity from, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The data of the event just sent to JS, which must be the named one. */
    protected static Map<?, ?> event(String name) {
        Object[] call = lastJsCall();
        assertEquals(name, call[1]);
        return (Map<?, ?>) call[2];
    }
}
