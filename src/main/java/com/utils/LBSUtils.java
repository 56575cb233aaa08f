package com.utils;

import com.amap.api.location.AMapLocationClientOption;

public class LBSUtils {

	/** The location options the host starts AMap with: the SDK's defaults. */
	public static AMapLocationClientOption getDefaultOption() {
		return new AMapLocationClientOption();
	}
}
