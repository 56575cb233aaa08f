package com.activity;

import static org.robolectric.Shadows.shadowOf;

import com.mellelia.ue.MainActivity;
import com.mellelia.ue.ReactHostTestBase;

import org.junit.Before;

/**
 * Starts the React Native host before each test; a test calls its modules through the bridge as JS would.
 */
public abstract class ScreenTestBase extends ReactHostTestBase {

    protected MainActivity host;

    @Before
    public void startHost() {
        host = host();
        shadowOf(host).clearNextStartedActivities(); // its permission request
    }
}
