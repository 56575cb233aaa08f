/*
 * Holds the parameter and preference key names shared by the network tasks and AppInforUtil. It
 * also builds the common parameter map that each request task starts from before adding its own
 * fields.
 */
package com.mellelia.ue.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GlobalParamters {

	public static final String DEVICE = "device";
	public static final String UID = "uid";
	public static final String UUID = "uuid";
	public static final String VERSION = "version";
	public static final String D_TYPE = "d_type";
	public static final String SAFE_CODE = "safe_code";
	public static final String IGETUI_CID = "igetui_cid";
	public static final String PHONE = "phone";
	public static final String PWD = "pwd";
	public static final String UNAME = "uname";
	public static final String ULABEL = "ulabel";
	public static final String IMG_URL = "img_url";
	public static final String EXPERIENCE = "experience";
	public static final String NOTIFYMAXTIME = "notifymaxtime";
	public static final String D_UID = "d_uid";
	public static final String PROVINCEID = "provinceid";
	public static final String PROVINCE = "province";
	public static final String WIFI_VIDEO = "wifi_video";
	public static final String IS_WEIBO = "is_weibo";
	public static final String SHANPIC_MAXTIME = "shanpic_maxtime";
	public static final String TEXT_SIZE = "text_size";

	/**
	 * 公共参数的设置
	 */
	public static Map<String, String> getHeadMap(Context context) {
		// A new HashMap is built on every call, so a task can add its own entries without
		// affecting other requests.
		Map<String, String> map = new HashMap<String, String>();
		// device and igetui_cid can be null, and uid and uuid empty, when AppInforUtil has not
		// stored them yet.
		map.put(GlobalParamters.DEVICE, AppInforUtil.getDeivce(context));
		// The version and d_type values are fixed here, and the upload task repeats the same
		// literals as multipart parts, so a change here must be matched there.
		map.put(GlobalParamters.VERSION, "1.0");
		map.put(GlobalParamters.D_TYPE, "1");
		map.put(GlobalParamters.SAFE_CODE, "SAFE_CODE_PLACEHOLDER");
		map.put(GlobalParamters.UID, AppInforUtil.getUID(context));
		map.put(GlobalParamters.UUID, AppInforUtil.getUUID(context));
		map.put(GlobalParamters.IGETUI_CID, AppInforUtil.getGetui(context));
		return map;
	}

}
