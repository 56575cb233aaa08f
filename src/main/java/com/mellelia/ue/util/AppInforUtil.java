/*
 * Reads and writes the app's persisted user and settings values in one private SharedPreferences
 * file named init_data. Each setter opens an editor, writes one key and returns the result of the
 * synchronous commit(), and each getter returns the stored value or a per-key default.
 * GlobalParamters.getHeadMap and the upload task read device, uid, uuid and igetui_cid through
 * this class to build request parameters.
 */
package com.mellelia.ue.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppInforUtil {

	/**
	 * Every accessor goes through this, so all values share one file and one key namespace; a
	 * caller-chosen key passed to setMaxId, setWeiboCheckState, setFirstUse or setKeyWord that
	 * equals a named key such as uid overwrites that entry.
	 */
	private static SharedPreferences getPreferences(Context mContext) {
		return mContext.getSharedPreferences("init_data", Context.MODE_PRIVATE);
	}

	public static boolean deleteAppInfor(Context mContext, String preferencekey) {
		// Works for any key, including the caller-chosen keys written by the generic setters
		// below.
		return getPreferences(mContext).edit().remove(preferencekey).commit();
	}

	/**
	 * 保存第一次进入application标志
	 * 
	 * @param isFirst
	 */
	public static boolean setIsFirstUse(Context mContext, boolean isFirst) {
		return getPreferences(mContext).edit().putBoolean("first", isFirst).commit();
	}

	/**
	 * 获取第一次进入application标志
	 * 
	 * @return false：非第一次进入 true：第一次进入
	 */
	public static boolean getIsFirstUse(Context mContext) {
		// Defaults to true, so a fresh install reads as first use until setIsFirstUse(false) has
		// been committed.
		return getPreferences(mContext).getBoolean("first", true);
	}

	/**
	 * 保存uid
	 */
	public static boolean setUID(Context mContext, String uid) {
		return getPreferences(mContext).edit().putString("uid", uid).commit();
	}

	public static String getUID(Context mContext) {
		// Empty string when unset, so request maps carry an empty uid rather than null until
		// setUID is called.
		return getPreferences(mContext).getString("uid", "");
	}

	public static boolean setDeivce(Context mContext, String device) {
		return getPreferences(mContext).edit()
				.putString("device", device).commit();
	}

	public static String getDeivce(Context mContext) {
		// Unlike uid and uuid, device defaults to null, and getIgetui below does the same, so
		// getHeadMap can put null values for both.
		return getPreferences(mContext).getString("device", null);
	}

	public static boolean setUUID(Context mContext, String uid) {
		return getPreferences(mContext).edit()
				.putString("uuid", uid).commit();
	}

	public static String getUUID(Context mContext) {
		return getPreferences(mContext).getString("uuid", "");
	}

	public static boolean setGetui(Context mContext, String igetui_cid) {
		return getPreferences(mContext).edit()
				.putString("igetui_cid", igetui_cid).commit();
	}

	public static String getGetui(Context mContext) {
		return getPreferences(mContext).getString("igetui_cid", null);
	}

	public static boolean setPhone(Context mContext, String phone) {
		return getPreferences(mContext).edit()
				.putString("phone", phone).commit();
	}

	public static String getPhone(Context mContext) {
		return getPreferences(mContext).getString("phone",
				null);
	}

	public static boolean setUname(Context mContext, String uname) {
		return getPreferences(mContext).edit().putString("uname",
				uname).commit();
	}

	public static String getUname(Context mContext) {
		return getPreferences(mContext).getString("uname", null);
	}

	public static boolean setUlabel(Context mContext, String ulabel) {
		return getPreferences(mContext).edit().putString("ulabel",
				ulabel).commit();
	}

	public static String getUlabel(Context mContext) {
		return getPreferences(mContext).getString("ulabel", null);
	}
	public static boolean setImg_url(Context mContext, String img_url) {
		return getPreferences(mContext).edit().putString("img_url",
				img_url).commit();
	}

	public static String getImg_url(Context mContext) {
		return getPreferences(mContext).getString("img_url", null);
	}
	public static boolean setExperience(Context mContext, String experience) {
		return getPreferences(mContext).edit().putString("experience",
				experience).commit();
	}

	public static String getExperience(Context mContext) {
		return getPreferences(mContext).getString("experience", null);
	}
	public static boolean setNotify_max_time(Context mContext, String notify_max_time) {
		return getPreferences(mContext).edit().putString("notifymaxtime", notify_max_time).commit();
	}

	public static String getNotify_max_time(Context mContext) {
		// Empty string when absent, unlike the other profile fields above, which default to null.
		return getPreferences(mContext).getString("notifymaxtime", "");
	}
	

	/**
	 * 保存类型对应的maxid
	 * @param cateogry 类型名称
	 * @param maxid 类型对应的maxid值
	 */
	public static boolean setMaxId(Context mContext, String cateogry, String maxid) {
		// The category name itself is the key, so each category keeps a single maxid in the shared
		// namespace.
		return getPreferences(mContext).edit().putString(cateogry, maxid).commit();
	}
	
	public static String getMaxId(Context mContext, String cateogry) {
		// A category that was never saved reads as "0".
		return getPreferences(mContext).getString(cateogry, "0");
	}
	public static boolean setWeiboCheckState(Context mContext, String cateogry, String weibocheckstate) {
		// Uses the same category-as-key scheme as setMaxId, so passing the same category to both
		// makes them overwrite each other.
		return getPreferences(mContext).edit().putString(cateogry, weibocheckstate).commit();
	}
	
	public static String getWeiboCheckState(Context mContext, String cateogry, String weibotype) {
		// weibotype is only the value returned when the key is missing; it is never stored.
		return getPreferences(mContext).getString(cateogry, weibotype);
	}

	/**
	 * 保存省份id
	 */
	public static boolean setProvinceid(Context mContext, String provinceid) {
		return getPreferences(mContext).edit().putString(GlobalParamters.PROVINCEID, provinceid)
				.commit();
	}

	/**
	 * 获取省份id
	 */
	public static String getProvinceid(Context mContext) {
		// Reads as "0" until a province id has been saved.
		return getPreferences(mContext).getString(GlobalParamters.PROVINCEID, "0");
	}
	
	/**
	 * 保存province
	 */
	public static boolean setProvince(Context mContext, String province) {
		return getPreferences(mContext).edit().putString(GlobalParamters.PROVINCE, province)
				.commit();
	}

	/**
	 * 获取province
	 */
	public static String getProvince(Context mContext) {
		// Returns the fixed label 位置 until a province name is saved.
		return getPreferences(mContext).getString(GlobalParamters.PROVINCE, "位置");
	}
	
	/**
	 * 获取第一次进入引导信息
	 * 
	 * @param ISFIRST 标志
	 */
	public static boolean getFirstUse(Context mContext, String ISFIRST) {
		// The key is chosen by the caller, so each guide can keep its own flag; a key never
		// written reads as true.
		return getPreferences(mContext).getBoolean(ISFIRST, true);
	}
	/**
	 * 保存第一次进入引导信息标志
	 */
	public static boolean setFirstUse(Context mContext, String ISFIRST, boolean isFirst) {
		return getPreferences(mContext).edit().putBoolean(ISFIRST, isFirst).commit();
	}
	
	/**
	 * 保存keyword
	 * 
	 * @param key 键名
	 * @param keyword 关键字
	 */
	public static boolean setKeyWord(Context mContext, String key, String keyword) {
		return getPreferences(mContext).edit().putString(key, keyword).commit();
	}
	
	public static String getKeyWord(Context mContext, String key) {
		// null when the key was never written.
		return getPreferences(mContext).getString(key, null);
	}
	
	/**
	 * 保存WIFI_VIDEO，true为WIFI下自动播放视屏
	 */
	public static boolean setWifiVideo(Context mContext, boolean state) {
		return getPreferences(mContext).edit().putBoolean(GlobalParamters.WIFI_VIDEO, state).commit();
	}
	
	public static boolean getWifiVideo(Context mContext) {
		// Defaults to true, so autoplay over Wi-Fi stays on until it is set to false.
		return getPreferences(mContext).getBoolean(GlobalParamters.WIFI_VIDEO, true);
	}
	
	/**
	 *保存标志，判断是否是微博登录
	 */
	public static boolean setIsWeibo(Context mContext, boolean state) {
		return getPreferences(mContext).edit().putBoolean(GlobalParamters.IS_WEIBO, state).commit();
	}
	
	public static boolean getIsWeibo(Context mContext) {
		// Defaults to false when the flag has never been saved.
		return getPreferences(mContext).getBoolean(GlobalParamters.IS_WEIBO, false);
	}
	/**
	 *保存shanpic_maxtime的值
	 */
	public static boolean setshanpic_maxtime(Context mContext, String max_time) {
		return getPreferences(mContext).edit().putString(GlobalParamters.SHANPIC_MAXTIME, max_time).commit();
	}
	
	public static String getshanpic_maxtime(Context mContext) {
		return getPreferences(mContext).getString(GlobalParamters.SHANPIC_MAXTIME, "");
	}
	public static boolean setTextSize(Context mContext, int position) {
		return getPreferences(mContext).edit().putInt(GlobalParamters.TEXT_SIZE, position).commit();
	}
	
	public static int getTextSize(Context mContext) {
		// Defaults to position 2 when nothing has been stored.
		return getPreferences(mContext).getInt(GlobalParamters.TEXT_SIZE, 2);
	}
}
