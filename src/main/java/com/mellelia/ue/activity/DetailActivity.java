/*
 * Shows one detail screen whose kind comes from the "cid" extra: 1, 14 and 15 fetch a record by
 * "id" through an async task, while 13 and 99 show the page named by the "url" extra in the
 * WebView. Task results arrive in OnSuccess or OnFailed and become Messages on detail_handler. The
 * handler fills the header views and posts the id form to a server page in the WebView. onPreDraw
 * waits for measured heights, then sizes the header image or, for url pages, sizes the WebView and
 * loads the url. Page script reaches the app through the "legendzest" bridge only when bridged is
 * true, and its calls either go through the same handler or start new DetailActivity screens.
 */
package com.mellelia.ue.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.callback.OnResultListener;
import com.mellelia.ue.entity.BaseResult;
import com.mellelia.ue.entity.DetailHomeResult;
import com.mellelia.ue.entity.DetailMapResult;
import com.mellelia.ue.entity.DetailMasterMenuResult;
import com.mellelia.ue.task.AddCollectionAsyncTask;
import com.mellelia.ue.task.BaseAsyncTask;
import com.mellelia.ue.task.DetailPraiseAsyncTask;
import com.mellelia.ue.task.HomeDetailAsyncTask;
import com.mellelia.ue.task.MapDetailAsyncTask;
import com.mellelia.ue.task.MastermenuDetailAsyncTask;
import com.mellelia.ue.util.AppInforUtil;
import com.mellelia.ue.util.GlobalParamters;
import com.mellelia.ue.util.ImageLoader;
import com.mellelia.ue.util.LocationUtil;
import com.mellelia.ue.util.TimeUtil;
import com.mellelia.ue.util.UMSocialServiceShare;
import com.mellelia.ue.util.network.NetworkUtil;
import com.mellelia.ue.widget.RoundImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMSocialService;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.httpclient.util.EncodingUtil;

/**
 * 详情界面
 */
@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class DetailActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener, OnResultListener, ViewTreeObserver.OnPreDrawListener, ImageLoader.ImageCallBack, LocationListener {
	// Ids for showDialog and onCreateDialog, numbered 0, 1 and 2.
	private final int WIFI_VIDEO_DIALOG = 0;
	private final int TEL_CHOICE_DIALOG = WIFI_VIDEO_DIALOG + 1;
	private final int GPS_DIALOG = TEL_CHOICE_DIALOG + 1;

	// handler_flag
	private final int HOME_TITLE_RESULT = 100;
	// Handler codes count up from HOME_TITLE_RESULT (100), so MAP_TITLE_RESULT is 101 and
	// COLLECTION is 107.
	private final int MAP_TITLE_RESULT = HOME_TITLE_RESULT + 1;
	private final int MASTER_MENU_TITLE_RESULT = MAP_TITLE_RESULT + 1;
	private final int ADD_COLLECTION = MASTER_MENU_TITLE_RESULT + 1;
	private final int PRIASE_RESULT = ADD_COLLECTION + 1;
	private final int SHOW_WIFI_DIALOG = PRIASE_RESULT + 1;
	private final int DO_PRIASE = SHOW_WIFI_DIALOG + 1;
	private final int COLLECTION = DO_PRIASE + 1;
	// ERROR_MESSAGE carries a result code in arg2, and the handler turns that code into toast text
	// through MainApplication.CheckResultCode.
	private final int ERROR_MESSAGE = 999;

	// Stays null when the screen is opened with only a url; onCreate then forces cid to 13.
	private String id;
	// Defaults to -1 when the extra is absent. It picks the branch in initData, in the share
	// click, in the WebView client and in onPreDraw.
	private int cid;

	private ImageLoader loader;
	private ScrollView mScroll;

	private LinearLayout back, textzoom, collection;
	private LinearLayout wiki, share;
	private LinearLayout webview_back, webview_refresh;

	private RoundImageView image;
	private TextView title, count, daily_time, daily_author, daily_category;
	private TextView master_menu_authorname, master_menu_category, master_menu_maketime, master_menu_people, master_menu_pretime;
	private TextView map_content, map_location;

	private LinearLayout detail_navigation_bar, detail_title_layout, detail_daily_subtitle, detail_map_subtitle, detail_master_menu_subtitle, detail_subtitle;
	private RelativeLayout detail_title_image;

	// Set by detail_handler when a fetch succeeds. The share click reads them, and a non-null
	// map_res makes onResume refresh the distance text.
	private DetailHomeResult.Res daily_res;
	private DetailMapResult.Res map_res;
	private DetailMasterMenuResult.Res master_menu_res;

	// Zero means "not measured yet"; onPreDraw uses these as one-shot guards.
	private int title_height = 0;
	private int nav_height = 0;
	private WebView mWebView;
	// Start and current finger Y of the pull-down gesture in onTouch; an oldy of 0 means no
	// gesture has started.
	private float oldy;
	private float y;
	private RatingBar map_ratingbar;

	// Keeps the pull-down gesture from calling onBackPressed more than once.
	private boolean isBack;

	// True while a share is waiting for its bitmap, so imageLoaded knows to repeat the share click
	// instead of setting the header image.
	private boolean isShare;
	private String share_title, share_content, share_pic;

	private ImageView play;
	private String video_url;
	// A value of 1, copied from the master menu result, makes an image click play video_url.
	private int has_video;
	// Path relative to the image host; onPreDraw appends it to build the header image address.
	private String pic;

	private boolean isloadfinish;

	// Page address for cid 13 and 99. onPreDraw loads it, and the share click uses it as the
	// shared link.
	private String url;

	/** The hosts the app's code names. Only their pages run with the legendzest bridge. */
	private static final List<String> OWN_HOSTS = Arrays.asList("app.appsite.example", "app.server.example", "app.example", "api.cookshow.example",
			"www.sample-app.example", "img.sample-app.example", "manage.appsite.example", "manage.example", "manage.photoshow.example", "manage.server.example",
			"images.example", "img.example", "media.example", "pics.example", "apinew.appvendor.example", "api.example", "video.update-host.example");
	/** Whether this screen's page has the bridge: the app's own detail pages and web pages of its hosts. */
	private boolean bridged;

	private static boolean isOwnPage(String url) {
		return OWN_HOSTS.contains(Uri.parse(url).getHost());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView runs before initData because initView computes bridged and reads cid. For a
		// url-only launch cid is still -1 there, so the location prompt in initView only appears
		// when the caller passed cid 13 itself.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		setTitlebar(true);
		// This loading dialog is dismissed by the first handler message or, for url pages, by
		// getUrlDetail.
		mLoadingDialog.show();
		oldy = 0.0f;
		y = 0.0f;
		isBack = false;
		loader = new ImageLoader();
		// Shows the help screen at position 7 the first time this screen opens, then clears the
		// flag so it never shows again.
		if (AppInforUtil.getFirstUse(this, DetailActivity.class.getName())) {
			Intent intent = new Intent(DetailActivity.this, HelpActivity.class);
			intent.putExtra("position", 7);
			startActivity(intent);
			AppInforUtil.setFirstUse(this, DetailActivity.class.getName(), false);
		}
		has_video = 0;
		id = getIntent().getStringExtra("id");
		cid = getIntent().getIntExtra("cid", -1);
		url = getIntent().getStringExtra("url");
		// The saved size position (1 to 3) maps to SMALL, MIDDLE or LARGE; onBackPressed stores it
		// back.
		cur_font = TEXTFOUND.getFont(AppInforUtil.getTextSize(this));
		share_pic = getIntent().getStringExtra("share_pic");
		share_title = getIntent().getStringExtra("share_title");
		share_content = getIntent().getStringExtra("share_content");
		initView();
		// Both branches call initData. A launch without an id is treated as a web page by forcing
		// cid to 13, so getUrlDetail runs and onPreDraw loads the url.
		if (id != null) {
			initData();
		} else {
			cid = 13;// 13网页
			initData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		setTitlebar(true);
		// Recomputes the distance text when restaurant data is already loaded, for example after
		// returning from the GPS settings screen.
		if (map_res != null) {
			SetLocation();
		}
		MobclickAgent.onResume(this);
		super.onResume();
	}

	private void initView() {

		mScroll = (ScrollView) findViewById(R.id.detail_scrollview);
		back = (LinearLayout) findViewById(R.id.detail_nav_back);
		textzoom = (LinearLayout) findViewById(R.id.detail_nav_textzoom);
		collection = (LinearLayout) findViewById(R.id.detail_nav_collection);
		wiki = (LinearLayout) findViewById(R.id.detail_nav_wiki);
		share = (LinearLayout) findViewById(R.id.detail_nav_share);

		webview_back = (LinearLayout) findViewById(R.id.detail_nav_webview_back);
		webview_refresh = (LinearLayout) findViewById(R.id.detail_nav_webview_refresh);

		detail_navigation_bar = (LinearLayout) findViewById(R.id.detail_navigation);
		detail_title_image = (RelativeLayout) findViewById(R.id.detail_title_image);
		detail_title_layout = (LinearLayout) findViewById(R.id.detail_title_layout);

		detail_daily_subtitle = (LinearLayout) findViewById(R.id.detail_daily_subtitle);
		detail_map_subtitle = (LinearLayout) findViewById(R.id.detail_map_subtitle);
		detail_subtitle = (LinearLayout) findViewById(R.id.detail_subtitle);
		detail_master_menu_subtitle = (LinearLayout) findViewById(R.id.detail_master_menu_subtitle);

		title = (TextView) findViewById(R.id.detail_title);
		image = (RoundImageView) findViewById(R.id.detail_image);

		play = (ImageView) findViewById(R.id.detail_play_icon);

		count = (TextView) findViewById(R.id.detail_map_count);

		daily_time = (TextView) findViewById(R.id.detail_daily_time);
		daily_author = (TextView) findViewById(R.id.detail_daily_autorname);
		daily_category = (TextView) findViewById(R.id.detail_daily_category);

		master_menu_authorname = (TextView) findViewById(R.id.detail_master_menu_autorname);
		master_menu_category = (TextView) findViewById(R.id.detail_master_menu_category);
		master_menu_maketime = (TextView) findViewById(R.id.detail_master_menu_maketime);
		master_menu_people = (TextView) findViewById(R.id.detail_master_menu_people);
		master_menu_pretime = (TextView) findViewById(R.id.detail_master_menu_pretime);

		map_content = (TextView) findViewById(R.id.detail_map_shortcontent);
		map_location = (TextView) findViewById(R.id.detail_map_location);
		map_ratingbar = (RatingBar) findViewById(R.id.detail_map_ratingbar);
		// Only a caller-supplied cid of 13 shows the location-enable prompt in map_location.
		if (cid == 13) {
			map_location.setVisibility(View.VISIBLE);
			map_location.setText(R.string.detail_location_enable);
		}
		mWebView = (WebView) findViewById(R.id.detail_webview);
		// JavaScript and DOM storage are on for the server pages; passwords, form data and file
		// access are off, and pages always load without cache.
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setAllowFileAccess(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setSupportZoom(false);
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());
		// Content screens (url null) load only server pages through postUrl, so they get the
		// bridge. A url screen gets it only when its host is in OWN_HOSTS. The interface is added
		// before any page loads, because it only takes effect for loads that come after the call.
		bridged = url == null || isOwnPage(url);
		if (bridged) {
			mWebView.addJavascriptInterface(new JavaScriptInterface(), "legendzest");
		}
		map_ratingbar.setEnabled(false);
		// Heights are not known in onCreate; onPreDraw on the navigation bar runs once layout has
		// measured them.
		detail_navigation_bar.getViewTreeObserver().addOnPreDrawListener(this);
		mScroll.setOnTouchListener(this);
		back.setOnClickListener(this);
		textzoom.setOnClickListener(this);
		collection.setOnClickListener(this);
		map_location.setOnClickListener(this);
		wiki.setOnClickListener(this);
		webview_back.setOnClickListener(this);
		webview_refresh.setOnClickListener(this);
		share.setOnClickListener(this);
		image.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning activity result makes the WebView step back one page, whatever the request
		// or result code.
		mWebView.goBack();

		super.onActivityResult(requestCode, resultCode, data);
	}

	// Sets the distance text in three cases: GPS off shows the enable prompt; no fix yet shows
	// "searching" and requests a location; otherwise it shows the distance to the restaurant.
	private void SetLocation() {
		if (!LocationUtil.Check_GPS_statu(DetailActivity.this)) {
			map_location.setText(R.string.detail_location_enable);
		} else {
			// A coordinate of exactly 0.0 counts as "no fix yet". getLocation registers this
			// activity as the listener, so onLocationChanged later fills in the text.
			if (LocationUtil.latitude == 0.0 || LocationUtil.longitude == 0.0) {
				map_location.setText(R.string.gps_searching_title);
				LocationUtil.getLocation(this, this);
			} else {
				// 找到，显示距离
				// 首先判断餐厅的经纬度是否存在
				if (TextUtils.isEmpty(map_res.restaurant_lat) || TextUtils.isEmpty(map_res.restaurant_lon)) {
					map_location.setText(R.string.location_unknown);
				} else {

					// The coordinates come as strings and are parsed with Double.valueOf, which
					// throws NumberFormatException on non-numeric text.
					double lat = Double.valueOf(map_res.restaurant_lat);
					double lon = Double.valueOf(map_res.restaurant_lon);

					double distance = LocationUtil.gps2m(lat, lon, LocationUtil.latitude, LocationUtil.longitude);
					String dis;
					// Over 1000 m the value switches to km with two decimals: 2345.6 m becomes
					// "2.35km". Otherwise it is rounded to whole metres: 456.7 becomes "457m".
					if (distance > 1000) {
						distance = distance / 1000;
						DecimalFormat df = new DecimalFormat("#.00");
						dis = df.format(distance) + "km";
					} else {
						DecimalFormat df = new DecimalFormat("#");
						dis = df.format(distance) + "m";
					}
					map_location.setText(dis);
				}
			}
		}
	}

	// ACTION_DIAL opens the dialer with the number filled in and does not place the call; tel must
	// be a "tel:" uri.
	private void makeCall(String tel) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DIAL);
		intent.setData(Uri.parse(tel));
		startActivity(intent);
	}

	// Filled by shouldOverrideUrlLoading just before TEL_CHOICE_DIALOG is shown; onCreateDialog
	// builds its list from it.
	private String[] tels;

	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are created once per id and then reused. That is why the tel link
		// handler calls removeDialog before showDialog, so the list is rebuilt from the current
		// tels.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case WIFI_VIDEO_DIALOG:
			builder.setTitle(getString(R.string.setting_wifi_dialog_title));
			// The positive button only closes the dialog; the negative "keep going" button plays
			// video_url over the mobile network.
			builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.setNegativeButton(getString(R.string.keep_going), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(DetailActivity.this, VideoFullScreenPlayActivity.class);
					intent.putExtra("url", video_url);
					DetailActivity.this.startActivity(intent);
				}
			});
			break;
		case TEL_CHOICE_DIALOG:
			builder.setTitle(getString(R.string.detail_choice_tel_title));
			// The index of the tapped item picks the number from tels, which is then dialled with
			// a "tel:" prefix.
			builder.setItems(tels, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					String tel = tels[which];
					makeCall("tel:" + tel);
				}
			});
			break;

		case GPS_DIALOG:
			builder.setTitle(getString(R.string.gps_not_enable));
			builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.setNegativeButton(getString(R.string.goto_setting), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Opens the location-source settings. If no activity handles that action, it
					// falls back to the general settings, and a failure there is ignored.
					try {
						startActivity(intent);
						// 进入到gps设置的activity
					} catch (ActivityNotFoundException ex) {
						// 有的版本可能没有
						intent.setAction(android.provider.Settings.ACTION_SETTINGS);
						try {
							startActivity(intent);
							// 进入到Settings
						} catch (Exception e) {

						}
					}
				}
			});
			break;
		default:
			break;
		}

		return builder.create();
	}

	// Cid 1 fetches home detail and shows the text-zoom button, 14 and 15 fetch their own kinds,
	// and 13 and 99 only set up the web page controls; any other cid loads nothing.
	private void initData() {
		switch (cid) {
		case 1:
			textzoom.setVisibility(View.VISIBLE);
			getHomeDetail();
			break;
		case 13:
			getUrlDetail();
			break;
		case 14:
			getMasterMenuDetail();
			break;
		case 15:
			getMapDetail();
			break;
			
		case 99:
			getUrlDetail();
			break;

		default:
			break;
		}

	}

	// Builds the form body posted to the server pages from the common head parameters plus "id".
	// The result has a leading '&': a map {a=1} with id 7 gives "&a=1&id=7", in the map's
	// iteration order, with values not URL-encoded. The do-while never sees an empty map, because
	// "id" is always added first.
	private String makeUrl(String id) {
		StringBuilder builder = new StringBuilder();
		Map<String, String> map = GlobalParamters.getHeadMap(this);
		map.put("id", id);
		Set<String> keys = map.keySet();
		Iterator<String> key = keys.iterator();
		String k = null;
		do {
			k = key.next();
			builder.append("&" + k + "=" + map.get(k));
		} while (key.hasNext());
		return builder.toString();
	}

	private void getMasterMenuDetail() {
		MastermenuDetailAsyncTask task = new MastermenuDetailAsyncTask(this);
		task.setResultListener(this);
		// The activity's own mLoadingDialog, shown in onCreate, covers the wait, and
		// detail_handler dismisses it when the result arrives.
		task.setNeedLoading(false);
		task.execute(id);

	}

	private void getMapDetail() {
		MapDetailAsyncTask task = new MapDetailAsyncTask(this);
		task.setResultListener(this);
		task.setNeedLoading(false);
		task.execute(id);
	}

	private void getHomeDetail() {
		HomeDetailAsyncTask task = new HomeDetailAsyncTask(this);
		task.setResultListener(this);
		task.setNeedLoading(false);
		task.execute(id);
	}
	
	// Fetches nothing. It dismisses the loading dialog and swaps the text-zoom and collection
	// buttons for web back and refresh. The page itself loads in onPreDraw once heights are known.
	private void getUrlDetail(){
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		textzoom.setVisibility(View.GONE);
		collection.setVisibility(View.GONE);
		webview_back.setVisibility(View.VISIBLE);
		webview_refresh.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == mScroll) {

			if (oldy == 0.0f) {
				oldy = event.getY();
				y = oldy;
				return false;
			}

			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				y = event.getY();
				if (y - oldy > ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()))) {
					if (mScroll.getScrollY() != 0)
						return false;

					if (!isBack) {
						onBackPressed();
						isBack = true;
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				oldy = 0;
				y = oldy;
			}

		}
		return false;
	}

	// Injects script that gives every img whose src does not end in the 9 characters "video.png"
	// an onclick calling legendzest.viewImage(src), which opens ZoomPhotoView. It only has an
	// effect on screens where the bridge was added.
	private void addImageClickListner(WebView webview) {

		// 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，在还是执行的时候调用本地接口传递url过去
		try {
			webview.loadUrl("javascript:(function(){" + "var objs = document.getElementsByTagName(\"img\");"
					+ "for(var i=0;i<objs.length;i++)  " + "{ if('video.png'!=objs[i].src.substr(objs[i].src.length-9,9))    objs[i].onclick=function()  " + "    {  "
					+ "        javascript:legendzest.viewImage(this.src);" + "      }  " + "}})()");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			onBackPressed();
		} else if (v == textzoom) {
			// Cycles SMALL, MIDDLE, LARGE and back to SMALL, and calls the page's changeFontSize
			// with the quoted size, for example changeFontSize('16px').
			cur_font = cur_font.getNext();

			mToast.setText(cur_font.getExplain()).show();
			mWebView.loadUrl("javascript:changeFontSize(" + cur_font.getSize() + ")");
			mWebView.requestFocusFromTouch();
		} else if (v == collection) {

			// Goes through the handler so the login check in COLLECTION is shared with the
			// bridge's collect calls; arg1 carries the cid and obj carries the id.
			Message msg = detail_handler.obtainMessage();
			msg.obj = id;
			msg.arg1 = cid;
			msg.what = COLLECTION;
			detail_handler.sendMessage(msg);

		} else if (v == wiki) {

		} else if (v == webview_back) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}
		} else if (v == webview_refresh) {
			mWebView.reload();
		} else if (v == share) {
			// For cid 1, 14 and 15, loadDrawable returning null makes this click return with
			// isShare still true. imageLoaded then repeats this click when it receives a non-null
			// bitmap.
			isShare = true;
			UMSocialService s = null;
			Bitmap bmp = null;
			int category = 0;
			switch (cid) {
			case 1:
				category = 1;
				bmp = loader.loadDrawable(this, "http://manage.appsite.example/" + daily_res.pic, this);
				if (bmp != null) {
					// The share link is built by getShareUrl from a kind ("info", "cook" or
					// "rest") and the id parsed as an integer, so these branches need a numeric
					// id.
					s = UMSocialServiceShare.initialUM(this, bmp, MainApplication.getShareUrl("info", Integer.valueOf(id)), daily_res.short_content, daily_res.title + daily_res.short_content
							+ MainApplication.getShareUrl("info", Integer.valueOf(id)), daily_res.title, daily_res.title, String.valueOf(category));
				} else {
					return;
				}

				break;
			case 13:

				// Web pages share without waiting for an image, and bmp stays null when no
				// share_pic was passed. Empty content and title get default texts. With the
				// default content the text is title + url; otherwise it is title + content + url.
				category = 5;

				if (share_pic == null) {
					bmp = null;
				} else {
					bmp = loader.loadDrawable(this, "http://manage.appsite.example/" + share_pic, this);
				}
				if (TextUtils.isEmpty(share_content)) {
					share_content = "点击查看详情>>";
				}
				if (TextUtils.isEmpty(share_title)) {
					share_title = "分享内容";
				}

				if (share_content.equals("点击查看详情>>")) {
					s = UMSocialServiceShare.initialUM(this, bmp, url, share_content, share_title + url, share_title, share_title, String.valueOf(category));
				} else {
					s = UMSocialServiceShare.initialUM(this, bmp, url, share_content, share_title + share_content + url, share_title, share_title, String.valueOf(category));
				}
				break;
			case 14:
				category = 3;
				bmp = loader.loadDrawable(this, "http://manage.appsite.example/" + master_menu_res.pic, this);
				if (bmp != null) {
					s = UMSocialServiceShare.initialUM(this, bmp, MainApplication.getShareUrl("cook", Integer.valueOf(id)), master_menu_res.short_content,
							master_menu_res.title + master_menu_res.short_content + MainApplication.getShareUrl("cook", Integer.valueOf(id)), master_menu_res.title, master_menu_res.title,
							String.valueOf(category));
				} else {
					return;
				}

				break;
			case 15:
				category = 2;

				bmp = loader.loadDrawable(this, "http://manage.appsite.example/" + map_res.pic, this);
				if (bmp != null) {
					s = UMSocialServiceShare.initialUM(this, bmp, MainApplication.getShareUrl("rest", Integer.valueOf(id)), map_res.shortinstruction,
							map_res.name + map_res.shortinstruction + MainApplication.getShareUrl("rest", Integer.valueOf(id)), map_res.name, map_res.name, String.valueOf(category));
				} else {
					return;
				}

				break;
			case 99:
				category = 6;

				if (share_pic == null) {
					bmp = null;
				} else {
					bmp = loader.loadDrawable(this, "http://manage.appsite.example/" + share_pic, this);
				}
				if (TextUtils.isEmpty(share_content)) {
					share_content = "点击查看详情>>";
				}
				if (TextUtils.isEmpty(share_title)) {
					share_title = "分享内容";
				}

				if (share_content.equals("点击查看详情>>")) {
					s = UMSocialServiceShare.initialUM(this, bmp, url, share_content, share_title + url, share_title, share_title, String.valueOf(category));
				} else {
					s = UMSocialServiceShare.initialUM(this, bmp, url, share_content, share_title + share_content + url, share_title, share_title, String.valueOf(category));
				}
				break;
			default:
				break;
			}

			// Opens the share panel with the service built above, then clears isShare.
			s.openShare(this, false);
			isShare = false;
		} else if (v == image) {
			// 大师菜单播放视频，地图打开图集
			if (cid == 14 && has_video == 1) {
				if (AppInforUtil.getWifiVideo(this)) {
					if (NetworkUtil.isWifi(this)) {
						Intent intent = new Intent(this, VideoFullScreenPlayActivity.class);
						intent.putExtra("url", video_url);
						startActivity(intent);
					} else {
						detail_handler.sendEmptyMessage(SHOW_WIFI_DIALOG);
					}
				} else {
					Intent intent = new Intent(this, VideoFullScreenPlayActivity.class);
					intent.putExtra("url", video_url);
					startActivity(intent);
				}
			}

			else if (cid == 15 && Integer.valueOf(count.getText().toString()) != 0) {
				Intent p = new Intent(this, GalleryActivity.class);
				p.putExtra("id", id);
				startActivity(p);

				DetailActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

			}
		} else if (v == map_location) {

			// Tapping the location text only offers the GPS settings dialog when GPS is off;
			// otherwise nothing happens.
			if (!LocationUtil.Check_GPS_statu(this)) {
				super.showDialog(GPS_DIALOG);
			}

		}
	}

	// The task receives the cid as a string first and the id second.
	private void addCollection(int cid, String id) {

		AddCollectionAsyncTask task = new AddCollectionAsyncTask(this);
		task.setResultListener(this);
		task.execute(String.valueOf(cid), id);
	}

	private void priase(String id) {
		DetailPraiseAsyncTask task = new DetailPraiseAsyncTask(this);
		task.setResultListener(this);
		task.execute(id);
	}

	@Override
	public void OnSuccess(BaseAsyncTask task, String result) {
		// An empty body is treated the same as a failure and ends in the code-999 toast. For the
		// other cases, a null from CheckResultCode means success, and all view updates go through
		// detail_handler.
		if (TextUtils.isEmpty(result)) {
			// The detail requests answer "" when there is no network.
			OnFailed(task, result);
		} else if (task instanceof HomeDetailAsyncTask) {
			DetailHomeResult homeresult = gson.fromJson(result, DetailHomeResult.class);
			if (MainApplication.CheckResultCode(DetailActivity.this, homeresult.code) == null) {
				Message msg = detail_handler.obtainMessage();
				msg.what = HOME_TITLE_RESULT;
				msg.obj = homeresult.res;
				detail_handler.sendMessage(msg);
			} else {
				Message msg = detail_handler.obtainMessage();
				msg.what = ERROR_MESSAGE;
				msg.arg2 = homeresult.code;
				detail_handler.sendMessage(msg);
			}

		} else if (task instanceof MapDetailAsyncTask) {
			DetailMapResult mapresult = gson.fromJson(result, DetailMapResult.class);
			if (MainApplication.CheckResultCode(DetailActivity.this, mapresult.code) == null) {
				Message msg = detail_handler.obtainMessage();
				msg.what = MAP_TITLE_RESULT;
				msg.obj = mapresult.res;
				detail_handler.sendMessage(msg);
			} else {
				Message msg = detail_handler.obtainMessage();
				msg.arg2 = mapresult.code;
				msg.what = ERROR_MESSAGE;
				detail_handler.sendMessage(msg);
			}
		} else if (task instanceof MastermenuDetailAsyncTask) {
			DetailMasterMenuResult mastermenuresult = gson.fromJson(result, DetailMasterMenuResult.class);
			if (MainApplication.CheckResultCode(DetailActivity.this, mastermenuresult.code) == null) {
				Message msg = detail_handler.obtainMessage();
				msg.what = MASTER_MENU_TITLE_RESULT;
				msg.obj = mastermenuresult.res;
				detail_handler.sendMessage(msg);
			} else {
				Message msg = detail_handler.obtainMessage();
				msg.arg2 = mastermenuresult.code;
				msg.what = ERROR_MESSAGE;
				detail_handler.sendMessage(msg);
			}

		} else if (task instanceof AddCollectionAsyncTask) {
			BaseResult addcollect_res = gson.fromJson(result, BaseResult.class);
			if (MainApplication.CheckResultCode(DetailActivity.this, addcollect_res.code) == null) {
				detail_handler.sendEmptyMessage(ADD_COLLECTION);
			} else {
				Message msg = detail_handler.obtainMessage();
				msg.arg2 = addcollect_res.code;
				msg.what = ERROR_MESSAGE;
				detail_handler.sendMessage(msg);
			}
		} else if (task instanceof DetailPraiseAsyncTask) {

			BaseResult praise_res = gson.fromJson(result, BaseResult.class);
			if (MainApplication.CheckResultCode(DetailActivity.this, praise_res.code) == null) {
				detail_handler.sendEmptyMessage(PRIASE_RESULT);
			} else {
				Message msg = detail_handler.obtainMessage();
				msg.arg2 = praise_res.code;
				msg.what = ERROR_MESSAGE;
				detail_handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void OnFailed(BaseAsyncTask task, String result) {
		// Always reports code 999, so the toast text is whatever CheckResultCode returns for 999.
		Message msg = detail_handler.obtainMessage();
		msg.arg2 = 999;
		msg.what = ERROR_MESSAGE;
		detail_handler.sendMessage(msg);
	}

	// Created during field initialisation, so it runs on the thread that built the activity. Every
	// message first dismisses the loading dialog.
	private Handler detail_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			switch (msg.what) {
			case HOME_TITLE_RESULT:
				DetailHomeResult.Res home_res = (DetailHomeResult.Res) msg.obj;

				if (home_res != null) {
					daily_res = home_res;
					// Posts the id form as UTF-8 bytes to the server info page. onPageFinished
					// then applies the font size and the image click handlers to that page.
					mWebView.postUrl("http://app.appsite.example/index.php?g=api20&m=info&a=getinfo", EncodingUtil.getBytes(makeUrl(id), "UTF-8"));

					detail_title_image.setVisibility(View.GONE);

					detail_title_layout.setBackgroundResource(R.drawable.detail_daily_title_bg);
					detail_title_layout.setVisibility(View.VISIBLE);

					detail_daily_subtitle.setVisibility(View.VISIBLE);

					// The daily layout widens the title and subtitle margins to
					// detail_daily_margin and hides the header image.
					LinearLayout.LayoutParams title_params = (LinearLayout.LayoutParams) title.getLayoutParams();
					title_params.setMargins((int) getResources().getDimension(R.dimen.detail_daily_margin), (int) getResources().getDimension(R.dimen.detail_daily_margin),
							(int) getResources().getDimension(R.dimen.detail_daily_margin), (int) getResources().getDimension(R.dimen.detail_base_margin));
					title.setLayoutParams(title_params);

					LinearLayout.LayoutParams detail_subtitle_parmas = (LinearLayout.LayoutParams) detail_subtitle.getLayoutParams();
					detail_subtitle_parmas.setMargins((int) getResources().getDimension(R.dimen.detail_daily_margin), 0, (int) getResources().getDimension(R.dimen.detail_daily_margin),
							(int) getResources().getDimension(R.dimen.detail_daily_margin));

					detail_subtitle.setLayoutParams(detail_subtitle_parmas);

					daily_author.setText(home_res.authorname);
					daily_time.setText(TimeUtil.dateDiff(DetailActivity.this, home_res.releasedate, 1));
					daily_category.setText(home_res.kname);
					title.setText(home_res.title);

				}
				break;
			case MAP_TITLE_RESULT:
				// map_res is assigned before SetLocation because SetLocation reads the restaurant
				// coordinates from it.
				map_res = (DetailMapResult.Res) msg.obj;
				if (map_res != null) {
					mWebView.postUrl("http://app.appsite.example/index.php?g=api20&m=restaurant&a=getinfo", EncodingUtil.getBytes(makeUrl(id), "UTF-8"));
					detail_title_image.setVisibility(View.VISIBLE);

					detail_title_layout.setVisibility(View.VISIBLE);

					detail_map_subtitle.setVisibility(View.VISIBLE);
					count.setVisibility(View.VISIBLE);
					SetLocation();
					map_content.setText(map_res.shortinstruction);

					// onPreDraw reads pic when it first loads the header image.
					pic = map_res.mainpic;

					map_ratingbar.setRating(map_res.star);

					title.setText(map_res.name);

					// The gallery check in onClick parses this count text as an integer.
					count.setText(map_res.background_img_count);
				}
				break;
			case MASTER_MENU_TITLE_RESULT:
				master_menu_res = (DetailMasterMenuResult.Res) msg.obj;
				if (master_menu_res != null) {
					mWebView.postUrl("http://app.appsite.example/index.php?g=api20&m=cookbook&a=getinfo", EncodingUtil.getBytes(makeUrl(id), "UTF-8"));
					detail_title_image.setVisibility(View.VISIBLE);

					detail_title_layout.setVisibility(View.VISIBLE);

					detail_master_menu_subtitle.setVisibility(View.VISIBLE);

					title.setText(master_menu_res.title);
					master_menu_authorname.setText(master_menu_res.authorname);
					// A null or blank category hides the label with INVISIBLE, which keeps its
					// space in the row.
					if (master_menu_res.kname == null || TextUtils.isEmpty(master_menu_res.kname.trim())) {
						master_menu_category.setVisibility(View.INVISIBLE);
					} else {
						master_menu_category.setVisibility(View.VISIBLE);
						master_menu_category.setText(master_menu_res.kname.trim());
					}
					master_menu_maketime.setText("制作：" + master_menu_res.maketime);
					master_menu_people.setText(master_menu_res.people + "人份");
					master_menu_pretime.setText("准备：" + master_menu_res.pretime);
					has_video = master_menu_res.has_video;
					video_url = master_menu_res.video;
					pic = master_menu_res.pic;
					// Values other than 0 and 1 leave the play icon as it was.
					switch (master_menu_res.has_video) {
					case 0:
						play.setVisibility(View.GONE);
						break;
					case 1:
						play.setVisibility(View.VISIBLE);
						break;
					}

				}
				break;
			case ADD_COLLECTION:

				mToast.setText(R.string.add_collection_success).show();
				// Flags the main screen to reload when the user returns to it.
				MainApplication.needRefrshMain = true;
				break;
			case PRIASE_RESULT:
				mToast.setText(R.string.priase_success).show();
				// Tells the page to mark itself praised through its own praised() function.
				mWebView.loadUrl("javascript:praised()");
				mWebView.requestFocus();
				break;
			case SHOW_WIFI_DIALOG:
				showDialog(WIFI_VIDEO_DIALOG);
				break;
			case DO_PRIASE:
				priase((String) msg.obj);
				break;
			case COLLECTION:

				// With no stored user id, the user is sent to MainActivity to log in; otherwise
				// the item is collected with the kind from arg1 and the id from obj.
				if (TextUtils.isEmpty(AppInforUtil.getUID(DetailActivity.this))) {
					Intent intent = new Intent(DetailActivity.this, MainActivity.class);
					intent.putExtra("loginonly", true);
					startActivity(intent);
					DetailActivity.this.overridePendingTransition(R.anim.down_to_up, R.anim.unanimation);
				} else {
					addCollection(msg.arg1, (String) msg.obj);
				}

				break;
			case ERROR_MESSAGE:
				mToast.setText(MainApplication.CheckResultCode(DetailActivity.this, msg.arg2)).show();
				break;
			}

		}
	};



	// Exposed to page script as "legendzest". Its methods are called on a WebView background
	// thread, which is why the collect and praise calls hand off to detail_handler instead of
	// touching views.
	public class JavaScriptInterface {
		public JavaScriptInterface() {

		};

		@JavascriptInterface
		public void wiki(String id) {

		}

		@JavascriptInterface
		public void collectCookbook(String id) {
			// Each collect call sends its own kind as arg1: cookbook 14, restaurant 15, info 1.
			Message msg = detail_handler.obtainMessage();
			msg.obj = id;
			msg.arg1 = 14;
			msg.what = COLLECTION;
			detail_handler.sendMessage(msg);
		}

		@JavascriptInterface
		public void collectRestaurant(String id) {
			Message msg = detail_handler.obtainMessage();
			msg.obj = id;
			msg.arg1 = 15;
			msg.what = COLLECTION;
			detail_handler.sendMessage(msg);

		}

		@JavascriptInterface
		public void collectInfo(String id) {
			Message msg = detail_handler.obtainMessage();
			msg.obj = id;
			msg.arg1 = 1;
			msg.what = COLLECTION;
			detail_handler.sendMessage(msg);
		}

		@JavascriptInterface
		public void viewCookbook(String id) {
			// The view calls open a new DetailActivity with their cid and id, and it fetches its
			// own record.
			Intent intent = new Intent(DetailActivity.this, DetailActivity.class);
			intent.putExtra("cid", 14);
			intent.putExtra("id", id);
			startActivity(intent);
			DetailActivity.this.overridePendingTransition(R.anim.down_to_up, R.anim.unanimation);
		}

		@JavascriptInterface
		public void gotoMap(String url) {
			// Passes only a url, so the new screen has a null id, becomes cid 13, and sets bridged
			// from the url's host.
			Intent intent = new Intent(DetailActivity.this, DetailActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
			DetailActivity.this.overridePendingTransition(R.anim.down_to_up, R.anim.unanimation);
		}

		@JavascriptInterface
		public void viewRestaurant(String id) {
			Intent intent = new Intent(DetailActivity.this, DetailActivity.class);
			intent.putExtra("cid", 15);
			intent.putExtra("id", id);
			startActivity(intent);
			DetailActivity.this.overridePendingTransition(R.anim.down_to_up, R.anim.unanimation);
		}

		@JavascriptInterface
		public void viewInfo(String id) {
			Intent intent = new Intent(DetailActivity.this, DetailActivity.class);
			intent.putExtra("cid", 1);
			intent.putExtra("id", id);
			startActivity(intent);
			DetailActivity.this.overridePendingTransition(R.anim.down_to_up, R.anim.unanimation);
		}

		@JavascriptInterface
		public void viewScene(String id, String url) {
			// With both id and url, cid stays 13 and the new screen shows the url as a web page.
			Intent intent = new Intent(DetailActivity.this, DetailActivity.class);
			intent.putExtra("cid", 13);
			intent.putExtra("id", id);
			intent.putExtra("url", url);
			startActivity(intent);
			DetailActivity.this.overridePendingTransition(R.anim.down_to_up, R.anim.unanimation);
		}

		@JavascriptInterface
		public void praiseInfo(String id) {

			// Checks login on the bridge thread; when logged in, DO_PRIASE runs the praise task,
			// whose success arrives as PRIASE_RESULT.
			if (TextUtils.isEmpty(AppInforUtil.getUID(DetailActivity.this))) {
				Intent intent = new Intent(DetailActivity.this, MainActivity.class);
				intent.putExtra("loginonly", true);
				startActivity(intent);
				DetailActivity.this.overridePendingTransition(R.anim.down_to_up, R.anim.unanimation);
			} else {
				Message msg = detail_handler.obtainMessage();
				msg.obj = id;
				msg.what = DO_PRIASE;
				detail_handler.sendMessage(msg);
			}

		}

		@JavascriptInterface
		public void viewImage(String url) {
			Intent intent = new Intent(DetailActivity.this, ZoomPhotoView.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}

		@JavascriptInterface
		public void video(String url) {
			// Stored so the "keep going" button of WIFI_VIDEO_DIALOG can play the same url.
			DetailActivity.this.video_url = url;
			if (AppInforUtil.getWifiVideo(DetailActivity.this)) {
				if (NetworkUtil.isWifi(DetailActivity.this)) {
					Intent intent = new Intent(DetailActivity.this, VideoFullScreenPlayActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				} else {
					DetailActivity.this.detail_handler.sendEmptyMessage(SHOW_WIFI_DIALOG);
				}

			} else {
				Intent intent = new Intent(DetailActivity.this, VideoFullScreenPlayActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}

		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning true tells the WebView not to load the url itself.
			boolean result = true;
			if (url.startsWith("http") && isOwnPage(url) != bridged) {
				// A page of another host opens on a screen of its own, without the bridge; so does
				// an own page linked from such a page.
				Intent intent = new Intent(DetailActivity.this, DetailActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
				DetailActivity.this.overridePendingTransition(R.anim.down_to_up, R.anim.unanimation);
			} else if (cid == 13 || cid == 99) {
				// Web page screens let the base client decide, so links load in place.
				result = super.shouldOverrideUrlLoading(view, url);
			} else {
				if (url.startsWith("http://") && isloadfinish) {
					Intent intent = new Intent(DetailActivity.this, DetailActivity.class);

					intent.putExtra("url", url);
					startActivity(intent);
					DetailActivity.this.overridePendingTransition(R.anim.down_to_up, R.anim.unanimation);
				} else if (url.startsWith("tel:")) {

					// "tel:123 456" splits on spaces into two numbers and shows the choice dialog;
					// a single number is dialled directly with the original url.
					tels = url.substring(("tel:").length()).split(" ");
					if (tels.length > 1) {
						removeDialog(TEL_CHOICE_DIALOG);
						showDialog(TEL_CHOICE_DIALOG);
					} else {
						makeCall(url);
					}
				} else {
					result = super.shouldOverrideUrlLoading(view, url);
				}
			}
			return result;

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs on every finished page: it reapplies the current font, adds the image click
			// handlers only for cid 1 and 13, and from then on marks loading as finished.
			view.loadUrl("javascript:changeFontSize(" + cur_font.getSize() + ")");
			if (cid == 1 || cid == 13) {
				addImageClickListner(view);
			}
			isloadfinish = true;
			super.onPageFinished(view, url);
		}
	}

	private enum TEXTFOUND {

		/**
		 * size is a quoted JavaScript string so it can be inserted directly into
		 * changeFontSize(...); position is the value saved in preferences.
		 */
		SMALL("'14px'", "字体：小", 1), MIDDLE("'16px'", "字体：中", 2), LARGE("'18px'", "字体：大", 3);

		private TEXTFOUND(String size, String explain, int position) {
			this.size = size;
			this.explain = explain;
			this.position = position;
		}

		public String getSize() {
			return size;
		}

		public int getPosition() {
			return position;
		}

		/**
		 * Positions 1 to 3 give SMALL, MIDDLE and LARGE; any other value gives null.
		 */
		public static TEXTFOUND getFont(int position) {
			switch (position) {
			case 1:
				return SMALL;

			case 2:
				return MIDDLE;
			case 3:
				return LARGE;
			}
			return null;
		}

		private String size;
		private String explain;
		private int position;

		public String getExplain() {
			return explain;
		}

		public TEXTFOUND getNext() {
			return this == SMALL ? MIDDLE : this == MIDDLE ? LARGE : this == LARGE ? SMALL : null;
		}

	}

	// MIDDLE is only the start value; onCreate replaces it with the saved size.
	private TEXTFOUND cur_font = TEXTFOUND.MIDDLE;

	@Override
	public void onBackPressed() {

		// Saves the current size position after finish so the next detail screen opens at the same
		// size, then plays the slide-down exit animation.
		System.gc();
		finish();
		AppInforUtil.setTextSize(this, cur_font.getPosition());
		overridePendingTransition(R.anim.unanimation, R.anim.up_to_down);
	}

	@Override
	public boolean onPreDraw() {
		boolean result = true;
		if (detail_subtitle.getMeasuredHeight() != 0 && title_height == 0) {
			title_height = detail_subtitle.getMeasuredHeight() + title.getMeasuredHeight();
			nav_height = detail_navigation_bar.getMeasuredHeight();
			int screen_height_no_titlebar = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getMeasuredHeight();
			RelativeLayout.LayoutParams image_params = (RelativeLayout.LayoutParams) image.getLayoutParams();
			int image_height = screen_height_no_titlebar - title_height - (nav_height * 2);
			image_params.height = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics())) + image_height;
			image.setLayoutParams(image_params);
			// Loads the header image from pic. A null bitmap shows the default image, and
			// imageLoaded replaces it when the download finishes.
			Bitmap bmp = loader.loadDrawable(this, "http://manage.appsite.example/" + pic, this);
			if (bmp != null) {
				image.setImageBitmap(bmp);
			} else {
				image.setImageResource(R.drawable.default_image);
			}
			result = false;
		} else if (detail_navigation_bar.getMeasuredHeight() != 0 && nav_height == 0) {
			nav_height = detail_navigation_bar.getMeasuredHeight();
			int screen_height_no_titlebar = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getMeasuredHeight();

			if (cid == 99||cid == 13) {
				mWebView.getLayoutParams().height = screen_height_no_titlebar - nav_height - ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
				mWebView.loadUrl(url);
				mWebView.setFocusableInTouchMode(true);
			}

		}
		return result;
	}

	@Override
	public void imageLoaded(Bitmap data, String imageUrl) {
		if (isShare) {
			if (data != null) {
				onClick(share);
				isShare = false;
			}

		} else {
			if (data != null) {
				image.setImageBitmap(data);
			} else {
				image.setImageResource(R.drawable.default_image);
			}

		}
	}

	@Override
	public void imageLoaded(Bitmap data, int position) {

	}

	@Override
	public void onLocationChanged(Location location) {

		if (location != null) {
			LocationUtil.latitude = location.getLatitude();
			LocationUtil.longitude = location.getLongitude();
			// 距离按餐厅的经纬度计算
			if (map_res == null || TextUtils.isEmpty(map_res.restaurant_lat) || TextUtils.isEmpty(map_res.restaurant_lon)) {
				map_location.setText(R.string.location_unknown);
				return;
			}
			double distance = LocationUtil.gps2m(Double.valueOf(map_res.restaurant_lat), Double.valueOf(map_res.restaurant_lon), location.getLatitude(), location.getLongitude());
			String dis;
			if (distance > 1000) {
				distance = distance / 1000;
				
				DecimalFormat df = new DecimalFormat("#.00");
				dis = df.format(distance) + "km";
			} else {
				DecimalFormat df = new DecimalFormat("#");
				dis = df.format(distance) + "m";
			}
			map_location.setText(dis);
			
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}
}
