package com.mellelia.ue;

import android.app.Application;
import android.content.Context;

import com.mellelia.ue.entity.FragmentEntity;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.util.AppInforUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.telrora.*;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The application: state shared by every screen, the fragment registry and small helpers.
 */
public class MainApplication extends Application implements ReactApplication {

	public static int SCREEN_WIDTH;
	public static int SCREEN_HIGHT;
	/** Sent to the ad API; MainActivity replaces it when the screen's ratio matches a known size. */
	public static String SCREEN_SIZE = "480x800";
	/** A MainActivity already runs. */
	public static boolean isStart = false;
	/** Home and Userinfo reload the user's data on their next onShow. */
	public static boolean needRefrshMain = false;
	/** Every fragment handed out by getFragmentEntity, under its class name. */
	public static Map<String, FragmentEntity> AllFragments = new HashMap<String, FragmentEntity>();
	public static FragmentEntity befor_login_fragment;
	public static int cur_ad_position = 0;
	public static boolean show_notice = true;
	public static int SHOW_NUM = 0;
	public static int CHOOSE_PICTURE_TYPE;
	public static String MASTER_MENU_TYPE_ID = "0";
	public static String MASTER_MENU_TYPE_NAME = "所有分类";
	public static String shaping_url = "";
	public static String shaping_id = "";
	/** When set, overrides the category passed to UMSocialServiceShare. */
	public static String share_category;
	/** The register screens reset a forgotten password instead of registering. */
	public static boolean isFrogetPsw = false;

	private static final String KEYWORD_HISTORY = "keyword_history";
	private static IWXAPI wxApi;

	/**
	 * The same entity for the same fragment class name; made on first use and kept in AllFragments.
	 * Null when the class cannot be made.
	 */
	public static FragmentEntity getFragmentEntity(String name) {
		FragmentEntity entity = AllFragments.get(name);
		if (entity == null) {
			try {
				entity = new FragmentEntity(name, (BaseFragment) Class.forName(name).newInstance());
				AllFragments.put(name, entity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return entity;
	}

	/**
	 * Null when the code means success (0); otherwise the text to show.
	 */
	public static String CheckResultCode(Context ctx, int code) {
		switch (code) {
		case 0:
			return null;
		case 999:
			return "网络不给力，请检查网络连接";
		case 215:
			return "没有找到相关内容";
		default:
			return "操作失败，请稍后重试（" + code + "）";
		}
	}

	/** The public page of a content item; callers append their own query string. */
	public static String getShareUrl(String type, int id) {
		return "http://app.server.example/share/" + type + "/" + id + ".html";
	}

	public static IWXAPI getWXApi(Context ctx) {
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(ctx.getApplicationContext(), null);
		}
		return wxApi;
	}

	/** The searched keywords, newest first, as a new list on every call. */
	public static ArrayList<String> getKeywordHistory(Context ctx) {
		ArrayList<String> list = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(AppInforUtil.getKeyWord(ctx, KEYWORD_HISTORY));
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		} catch (Exception e) {
			// nothing saved yet
		}
		return list;
	}

	/** Puts the keyword first in the saved history, without repeats, and refills data with it. */
	public static void saveHistroy(ArrayList<String> data, Context ctx, String keyword) {
		ArrayList<String> list = getKeywordHistory(ctx);
		list.remove(keyword);
		list.add(0, keyword);
		AppInforUtil.setKeyWord(ctx, KEYWORD_HISTORY, new JSONArray(list).toString());
		data.clear();
		data.addAll(list);
	}

	public static void clearHistory(ArrayList<String> data, Context ctx) {
		data.clear();
		AppInforUtil.setKeyWord(ctx, KEYWORD_HISTORY, null);
	}

	/** An 11-digit mainland mobile number. */
	public static boolean isPhoneNumberValid(String phone) {
		return phone != null && Pattern.matches("1[3-9]\\d{9}", phone);
	}

	public static boolean isEmail(String email) {
		return email != null && Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", email);
	}

	/** The React Native host of com.mellelia.ue.MainActivity; its package hands it every com.telrora module. */
	private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
		@Override
		protected List<ReactPackage> getPackages() {
			return Arrays.<ReactPackage>asList(context -> Arrays.<NativeModule>asList(new TelroRaAppInfo(context),
					new TelroRaAppUpdate(context), new TelroRaCameraHelper(context), new TelroRaEditor(context),
					new TelroRaFoodMaterial(context), new TelroRaLive(context), new TelroRaLocation(context),
					new TelroRaMap(context), new TelroRaMarket(context), new TelroRaPay(context), new TelroRaVideo(context),
					new TelroRaWebView(context)));
		}
	};

	@Override
	public ReactNativeHost getReactNativeHost() {
		return mReactNativeHost;
	}
}
