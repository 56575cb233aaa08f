/*
 * Checks through the bridge that the app-info module reports version 1.0, and that the location
 * module answers code -1 before any fix and the fixed city's name after one.
 */
package com.telrora;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.PromiseImpl;
import com.mellelia.ue.ReactHostTestBase;

import org.junit.Test;

import java.util.Map;

public class AppInfoTest extends ReactHostTestBase {

	@Test
	public void versionAndTheCityOfTheLastFix() throws Exception {
		host();
		assertEquals("1.0", ((Map<?, ?>) call("TelroRaAppInfo", "getAppVersion").value).get("version"));

		assertEquals(-1, ((Map<?, ?>) call("TelroRaLocation", "getLocationCity").value).get("code"));
		fix("杭州市");
		PromiseImpl city = call("TelroRaLocation", "getLocationCity");
		assertEquals("杭州市", ((Map<?, ?>) city.value).get("cityName"));
	}
}
