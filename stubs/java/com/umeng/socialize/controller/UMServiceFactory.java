// Stand-in for the Umeng social SDK, not served: hands out one UMSocialService per descriptor.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.RequestType;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
	private static final Map<String, UMSocialService> services = new HashMap<>();

	public static UMSocialService getUMSocialService(String descriptor) {
		return services.computeIfAbsent(descriptor, d -> new UMSocialService());
	}

	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		return getUMSocialService(descriptor);
	}
}
