/*
 * A first launch must go StartFragment, WelcomeFragment, HomeFragment, two seconds apart. A later
 * launch after freshStart() shows AdFragment in place of the welcome before home.
 */
package com.mellelia.ue.fragment.main;

import static org.junit.Assert.assertTrue;

import com.mellelia.ue.AppTestBase;
import com.mellelia.ue.activity.MainActivity;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void firstLaunchWelcomesThenLaterLaunchesShowTheAd() throws Exception {
		MainActivity activity = launch();
		assertTrue(current(activity) instanceof StartFragment);
		runFor(2000);
		assertTrue(current(activity) instanceof WelcomeFragment);
		runFor(2000);
		assertTrue(current(activity) instanceof HomeFragment);

		freshStart();
		activity = launch();
		runFor(2000);
		assertTrue(current(activity) instanceof AdFragment);
		runFor(2000);
		assertTrue(current(activity) instanceof HomeFragment);
	}
}
