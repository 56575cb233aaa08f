/*
 * Shows five tabs of shows in a ViewPager, one pull-to-refresh list per tab, and loads their pages
 * through ShowListAsyncTask by order code and page number. getData tags each request with the
 * current order in request_order. OnSuccess decodes the JSON reply and posts it to
 * showlistHandler, which appends a page, swaps one updated show in place, or drops a deleted one.
 * change_sid is shared state: while it holds a show id, a one-show reply with that id replaces the
 * entry instead of extending the list. The fragment also runs a notice banner, an unread badge,
 * and a photo capture, crop and edit path that ends in ShowReleaseFragment.
 */
package com.mellelia.ue.fragment.show;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.aviary.android.feather.FeatherActivity;
import com.aviary.android.feather.library.filters.FilterLoaderFactory;
import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.activity.DetailActivity;
import com.mellelia.ue.activity.HelpActivity;
import com.mellelia.ue.adapter.ShowListItemAdapter;
import com.mellelia.ue.adapter.ShowListViewPagerAdapter;
import com.mellelia.ue.entity.BaseResult;
import com.mellelia.ue.entity.ShowListItemResult;
import com.mellelia.ue.entity.ShowNumResult;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.fragment.main.HomeFragment;
import com.mellelia.ue.fragment.userinfo.UserinfoFragment;
import com.mellelia.ue.task.BaseAsyncTask;
import com.mellelia.ue.task.PriaseAsyncTask;
import com.mellelia.ue.task.ShowDeleteAsyncTask;
import com.mellelia.ue.task.ShowListAsyncTask;
import com.mellelia.ue.task.ShowNumAsyncTask;
import com.mellelia.ue.util.AppInforUtil;
import com.mellelia.ue.util.FileHelper;
import com.mellelia.ue.util.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({ "HandlerLeak", "CutPasteId" })
public class ShowListFragment extends BaseFragment implements
		OnItemClickListener, OnPageChangeListener,
		OnRefreshListener2<ListView>, ImageLoader.ImageCallBack {
	// Order codes sent to the server as the first task argument and carried in msg.arg1. They
	// differ from page indexes: page 0 is FEATURED_ORDER (2), page 3 is ATTENTION_ORDER (4) and
	// page 4 is MINE_ORDER (3).
	private final int FEATURED_ORDER = 2;
	private final int ALL_ORDER = 0;
	private final int POPULARITY_ORDER = 1;
	private final int ATTENTION_ORDER = 4;
	private final int MINE_ORDER = 3;
	// What codes for showlistHandler; the unread count uses the literal 111 instead.
	private final int ITEM_RESULT = 100;
	private final int CHANGE_ITEM = 101;
	private final int PRAISE_RESULT = 102;
	private final int DELETE_RESULT = 103;
	private final int CHANGE_PAGE = 104;

	private ImageView title;
	private ImageView home;
	private ImageView titlebar_text;
	private TextView camera;
	private TextView featured;
	private TextView all;
	private TextView popularity;
	private TextView attention;
	private TextView mine;
	private ViewPager mViewpager;
	private TextView news_text;
	private ImageView notice_image;
	private ImageView notice_exit;
	private RelativeLayout notice_layout;
	private RelativeLayout get_pic_layout;
	private TextView pic_album;
	private TextView pic_cancel;
	private TextView pic_takephoto;

	// The five list views in page order, so an index here is a ViewPager page, matching the
	// positions set in onClick and the cases in onPageSelected.
	private ArrayList<PullToRefreshListView> data;

	private PullToRefreshListView featured_list;
	private PullToRefreshListView all_list;
	private PullToRefreshListView popularity_list;
	private PullToRefreshListView attention_list;
	private PullToRefreshListView mine_list;
	private ShowListItemAdapter featured_adapter;
	private ShowListItemAdapter all_adapter;
	private ShowListItemAdapter popularity_adapter;
	private ShowListItemAdapter attention_adapter;
	private ShowListItemAdapter mine_adapter;
	private ShowListViewPagerAdapter adapter;

	// Backing lists owned by the adapters built in initData; they change only in showlistHandler
	// and UI callbacks, each time followed by notifyDataSetChanged on the matching adapter.
	private ArrayList<ShowListItemResult.Res> featured_data;
	private ArrayList<ShowListItemResult.Res> all_data;
	private ArrayList<ShowListItemResult.Res> popularity_data;
	private ArrayList<ShowListItemResult.Res> attention_data;
	private ArrayList<ShowListItemResult.Res> mine_data;
	// The show whose more menu show_more last opened; delete_show sends its id and DELETE_RESULT
	// removes it from the shown tab's list.
	private ShowListItemResult.Res item_click_res;

	// Banner notices from the latest page reply that had any; MainApplication.cur_ad_position
	// indexes into it, and onBackPress drops it.
	private ShowListItemResult.Notice[] notice;
	private ImageLoader loader;

	// position is the page the tab buttons last chose; lastposition is the page to fall back to
	// when a login-only page is refused. onClick copies position into lastposition before changing
	// it.
	private int position = 0;
	private int lastposition = 0;

	// Crop settings shared by the album pick and startPhotoZoom: a 1:1 crop saved at 600 by 600
	// pixels; outputX also caps the editor's max-image-size.
	protected int outputX = 600;
	protected int outputY = 600;
	protected int aspectX = 1;
	protected int aspectY = 1;
	protected boolean return_data = false;
	protected boolean scale = true;
	protected boolean faceDetection = true;
	protected boolean circleCrop = false;
	// "0" means a normal page request; any other value is the id of one show whose refreshed data
	// OnSuccess should swap into place.
	public String change_sid = "0";
	// Order of the tab shown; getData sends it and tags each request with it.
	private int cur_order = FEATURED_ORDER;
	/** The tab each request in flight is for; its reply goes to that tab's list, whichever tab is shown. */
	private HashMap<BaseAsyncTask, Integer> request_order = new HashMap<BaseAsyncTask, Integer>();
	// Last page asked for in each tab, counted from 1: pull-up adds one, pull-down and tab
	// selection reset it to 1, and a failed page reply takes one back.
	private int cur_featured_page = 1;
	private int cur_all_page = 1;
	private int cur_popularity_page = 1;
	private int cur_attention_page = 1;
	private int cur_mine_page = 1;
	// Set when the banner is tapped; onResume then moves to the next notice once and clears it.
	private boolean needchange_ad = false;

	// Request codes for onActivityResult; the camera photo goes through a crop that reports back
	// under PHOTO_PICKED, so both picture sources reach the editor by the same path.
	private static final int PHOTO_CAMERA = 98;
	private static final int PHOTO_PICKED = 99;
	private static final int ACTION_REQUEST_FEATHER = 400;
	private static final String API_SECRET = "YOUR_AVIARY_API_SECRET";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.showlist, container, false);
	}

	// Views must be bound before initData attaches adapters to them, and both must be ready before
	// the first fetch. Page 0 is loaded directly here, with cur_order set to its featured order.
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		mActivity.setTitlebar(true);
		cur_order = FEATURED_ORDER;
		// The help screen at its position 4 is shown once, on the first use recorded under this
		// class name.
		if (AppInforUtil.getFirstUse(mActivity,
				ShowListFragment.class.getName())) {
			Intent intent = new Intent(mActivity, HelpActivity.class);
			intent.putExtra("position", 4);
			startActivity(intent);
			AppInforUtil.setFirstUse(mActivity,
					ShowListFragment.class.getName(), false);
		}
		// Starts with a normal page request, so the first reply is appended as a page.
		change_sid = "0";
		loader = new ImageLoader();
		initView();
		initData();
		cur_featured_page = 1;
		getData(cur_featured_page);
	}

	@Override
	public void onBackPress() {
		// With notice cleared, a later onResume skips the banner advance until a new reply brings
		// notices.
		notice = null;
		MainApplication.needRefrshMain = true;
		mActivity.show_fragment(
				MainApplication.getFragmentEntity(HomeFragment.class.getName()),
				0, 0);
		mActivity.remove_fragment(MainApplication
				.getFragmentEntity(ShowListFragment.class.getName()));
	}

	// All changes to the list data and the list views go through this handler. A page or an
	// updated show lands in the list of the tab that asked for it (msg.arg1); a delete acts on the
	// list of the tab selected when it is handled.
	private Handler showlistHandler = new Handler() {
		// Runs on the thread that created the handler, so the lists and views are only touched
		// there. msg.arg1 carries an order code for ITEM_RESULT and CHANGE_ITEM, and the count for
		// 111.
		@Override
		public void handleMessage(Message msg) {
			int i, size;
			ShowListItemResult.Res res;
			switch (msg.what) {
			case ITEM_RESULT:
				// All five lists are released.
				featured_list.onRefreshComplete();
				all_list.onRefreshComplete();
				popularity_list.onRefreshComplete();
				attention_list.onRefreshComplete();
				mine_list.onRefreshComplete();
				ShowListItemResult result = (ShowListItemResult) msg.obj;
				// Only a reply with at least one notice replaces the banner, and result.notice
				// must not be null. The image box is set to 90 dp, for example 270 pixels at
				// density 3.
				if (result.notice.length > 0) {
					notice = result.notice;
					RelativeLayout.LayoutParams params = (LayoutParams) notice_image
							.getLayoutParams();
					params.height = ((int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 90, getResources()
									.getDisplayMetrics()));
					notice_image.setLayoutParams(params);
					// cur_ad_position must be below the notice count. loader gets this fragment as
					// callback; a null return leaves the bitmap to imageLoaded(Bitmap, String),
					// which shows it the same way. The layout stays hidden while show_notice is
					// false.
					Bitmap bmp = loader.loadDrawable(
							mActivity,
							"http://manage.photoshow.example/"
									+ result.notice[MainApplication.cur_ad_position].notice_img,
							ShowListFragment.this);
					if (null != bmp) {
						notice_image.setImageBitmap(bmp);
						if (MainApplication.show_notice) {
							notice_layout.setVisibility(View.VISIBLE);
						}
					}
				}
				// Results are appended to the list the request was for, so a new first page relies
				// on the caller having cleared the list beforehand.
				switch (msg.arg1) {
				case ALL_ORDER:
					for (i = 0; i < result.res.length; i++) {
						all_data.add(result.res[i]);
					}
					all_adapter.notifyDataSetChanged();
					break;
				case POPULARITY_ORDER:
					for (i = 0; i < result.res.length; i++) {
						popularity_data.add(result.res[i]);
					}
					popularity_adapter.notifyDataSetChanged();
					break;
				case FEATURED_ORDER:
					for (i = 0; i < result.res.length; i++) {
						featured_data.add(result.res[i]);
					}
					featured_adapter.notifyDataSetChanged();
					break;
				case MINE_ORDER:
					for (i = 0; i < result.res.length; i++) {
						mine_data.add(result.res[i]);
					}
					mine_adapter.notifyDataSetChanged();
					break;
				case ATTENTION_ORDER:
					for (i = 0; i < result.res.length; i++) {
						attention_data.add(result.res[i]);
					}
					attention_adapter.notifyDataSetChanged();
					break;
				}

				break;
			// Replaces the first entry with the same id at the same index, so the row keeps its
			// place; if no entry matches, the list is unchanged and only redrawn. res.id must not
			// be null.
			case CHANGE_ITEM:
				res = (ShowListItemResult.Res) msg.obj;
				if (res != null) {
					switch (msg.arg1) {
					case ALL_ORDER:
						size = all_data.size();
						for (i = 0; i < size; i++) {
							if (res.id.equals(all_data.get(i).id)) {
								all_data.remove(i);
								all_data.add(i, res);
								break;
							}
						}
						all_adapter.notifyDataSetChanged();
						break;
					case POPULARITY_ORDER:
						size = popularity_data.size();
						for (i = 0; i < size; i++) {
							if (res.id.equals(popularity_data.get(i).id)) {
								popularity_data.remove(i);
								popularity_data.add(i, res);
								break;
							}
						}
						popularity_adapter.notifyDataSetChanged();
						break;
					case FEATURED_ORDER:
						size = featured_data.size();
						for (i = 0; i < size; i++) {
							if (res.id.equals(featured_data.get(i).id)) {
								featured_data.remove(i);
								featured_data.add(i, res);
								break;
							}
						}
						featured_adapter.notifyDataSetChanged();
						break;
					case MINE_ORDER:
						size = mine_data.size();
						for (i = 0; i < size; i++) {
							if (res.id.equals(mine_data.get(i).id)) {
								mine_data.remove(i);
								mine_data.add(i, res);
								break;
							}
						}
						mine_adapter.notifyDataSetChanged();
						break;
					case ATTENTION_ORDER:
						size = attention_data.size();
						for (i = 0; i < size; i++) {
							if (res.id.equals(attention_data.get(i).id)) {
								attention_data.remove(i);
								attention_data.add(i, res);
								break;
							}
						}
						attention_adapter.notifyDataSetChanged();
						break;
					}
				}
				break;
			case PRAISE_RESULT:
				mActivity.mToast.setText(R.string.priase_success).show();
				// The list is asked for again from page 1 while change_sid still holds the praised
				// show's id, so a reply of just that show comes back as CHANGE_ITEM and updates it
				// in place.
				getData(1);
				break;
			case DELETE_RESULT:
				// Removes item_click_res from the shown tab's list using equals; the toast appears
				// only if it was found there.
				switch (cur_order) {
				case ALL_ORDER:
					if (all_data.remove(item_click_res)) {
						all_adapter.notifyDataSetChanged();
						mActivity.mToast.setText(R.string.delete_success)
								.show();
					}
					break;
				case POPULARITY_ORDER:
					if (popularity_data.remove(item_click_res)) {
						popularity_adapter.notifyDataSetChanged();
						mActivity.mToast.setText(R.string.delete_success)
								.show();
					}
					break;
				case FEATURED_ORDER:
					if (featured_data.remove(item_click_res)) {
						featured_adapter.notifyDataSetChanged();
						mActivity.mToast.setText(R.string.delete_success)
								.show();
					}
					break;
				case MINE_ORDER:
					if (mine_data.remove(item_click_res)) {
						mine_adapter.notifyDataSetChanged();
						mActivity.mToast.setText(R.string.delete_success)
								.show();
					}
					break;
				}
				break;
			case CHANGE_PAGE:
				// Snaps back to the last page shown without a login. onPageSelected posts this one
				// second after asking for a login.
				position = lastposition;
				mViewpager.setCurrentItem(lastposition);
				break;
			case 111:
				// Kept globally, so initView shows the same badge when the view is built again.
				MainApplication.SHOW_NUM = msg.arg1;
				if (MainApplication.SHOW_NUM > 0) {
					news_text.setVisibility(View.VISIBLE);
					news_text.setText(MainApplication.SHOW_NUM
							+ getString(R.string.show_news));
				} else {
					news_text.setVisibility(View.GONE);
				}
				break;
			}
		}

	};

	@Override
	public void OnFailed(BaseAsyncTask task, String result) {
	}

	@Override
	public void OnSuccess(BaseAsyncTask task, String result) {
		if (task instanceof ShowListAsyncTask) {
			// Each list reply must come from a task registered by getData, because its tag is
			// removed here and unboxed to int.
			int order = request_order.remove(task);
			ShowListItemResult itemresult = mActivity.gson.fromJson(result,
					ShowListItemResult.class);
			if (MainApplication.CheckResultCode(mActivity, itemresult.code) == null) {
				// A one-show reply counts as an update only when it matches change_sid; otherwise
				// it is appended as a page.
				if (itemresult.res.length == 1
						&& change_sid.equals(itemresult.res[0].id)) {
					// 当前列表中单个秀的数据发生变化
					Message msg = showlistHandler.obtainMessage();
					msg.what = CHANGE_ITEM;
					msg.arg1 = order;
					msg.obj = itemresult.res[0];
					showlistHandler.sendMessage(msg);
				} else {
					// 不同的列表数据整合
					Message msg = showlistHandler.obtainMessage();
					msg.what = ITEM_RESULT;
					msg.arg1 = order;
					msg.obj = itemresult;
					showlistHandler.sendMessage(msg);
				}
			} else {
				// A failed page is asked for again by the next pull-up of its tab.
				if (change_sid.equals("0")) {
					// Only page requests roll back. For example, a failed pull-up for page 3
					// leaves cur_all_page at 2, so the next pull asks for 3 again; page 1 never
					// goes below 1.
					switch (order) {
					case ALL_ORDER: if (cur_all_page > 1) cur_all_page--; break;
					case POPULARITY_ORDER: if (cur_popularity_page > 1) cur_popularity_page--; break;
					case FEATURED_ORDER: if (cur_featured_page > 1) cur_featured_page--; break;
					case MINE_ORDER: if (cur_mine_page > 1) cur_mine_page--; break;
					case ATTENTION_ORDER: if (cur_attention_page > 1) cur_attention_page--; break;
					}
				}
				// All five list views go with the error message, the same set that ITEM_RESULT
				// releases.
				PullToRefreshListView[] listview = { featured_list, all_list,
						popularity_list, attention_list, mine_list };
				Message msg = mHandler.obtainMessage();
				msg.arg2 = itemresult.code;
				msg.what = ERROR_MESSAGE;
				msg.obj = listview;
				mHandler.sendMessage(msg);
			}
		} else if (task instanceof PriaseAsyncTask) {
			// Praise and delete replies are read as ShowListItemResult, and only their code is
			// used.
			BaseResult priaseresult = mActivity.gson.fromJson(result,
					ShowListItemResult.class);
			if (MainApplication.CheckResultCode(mActivity, priaseresult.code) == null) {
				showlistHandler.sendEmptyMessage(PRAISE_RESULT);
			} else {
				Message msg = mHandler.obtainMessage();
				msg.arg2 = priaseresult.code;
				msg.what = ERROR_MESSAGE;
				mHandler.sendMessage(msg);
			}

		} else if (task instanceof ShowDeleteAsyncTask) {
			BaseResult deleteresult = mActivity.gson.fromJson(result,
					ShowListItemResult.class);
			if (MainApplication.CheckResultCode(mActivity, deleteresult.code) == null) {
				showlistHandler.sendEmptyMessage(DELETE_RESULT);
			} else {
				Message msg = mHandler.obtainMessage();
				msg.arg2 = deleteresult.code;
				msg.what = ERROR_MESSAGE;
				mHandler.sendMessage(msg);
			}
		} else if (task instanceof ShowNumAsyncTask) {
			ShowNumResult shownumresult = mActivity.gson.fromJson(result,
					ShowNumResult.class);
			if (MainApplication.CheckResultCode(mActivity, shownumresult.code) == null) {
				Message msg = showlistHandler.obtainMessage();
				msg.what = 111;
				// res.shownum becomes arg1 of message 111.
				msg.arg1 = shownumresult.res.shownum;
				showlistHandler.sendMessage(msg);
			} else {
				Message msg = mHandler.obtainMessage();
				msg.arg2 = shownumresult.code;
				msg.what = ERROR_MESSAGE;
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Saved first, so a refused login page snaps back to where the user was.
		lastposition = position;
		if (v == home) {
			onBackPress();
			return;
		} else if (v == notice_image) {
			// onResume moves to the next notice when the fragment resumes.
			needchange_ad = true;
			Intent intent = new Intent(mActivity, DetailActivity.class);
			intent.putExtra("url", notice[MainApplication.cur_ad_position].url);
			intent.putExtra("cid", 99);
			intent.putExtra("id", notice[MainApplication.cur_ad_position].id);
			intent.putExtra("share_pic",
					notice[MainApplication.cur_ad_position].share_img);
			intent.putExtra("share_title",
					notice[MainApplication.cur_ad_position].text);
			intent.putExtra("share_content", "");
			startActivity(intent);
			mActivity.overridePendingTransition(R.anim.down_to_up,
					R.anim.unanimation);
		} else if (v == news_text) {
			news_text.setVisibility(View.GONE);
			mActivity.change_fragment(MainApplication
					.getFragmentEntity(ShowMessageFragment.class.getName()),
					false, false, false, true, 0, 0);
			mActivity.needBack = true;
			return;
		} else if (v == notice_exit) {
			notice_layout.setVisibility(View.GONE);
			MainApplication.show_notice = false;
		} else if (v == camera) {
			// Taking a photo needs a logged-in user; an empty UID asks for login and leaves the
			// picker hidden.
			if (TextUtils.isEmpty(AppInforUtil.getUID(mActivity))) {
				needLogin();
			} else {
				get_pic_layout.setVisibility(View.VISIBLE);
			}
		} else if (v == pic_cancel) {
			get_pic_layout.setVisibility(View.GONE);
		} else if (v == pic_album) {
			get_pic_layout.setVisibility(View.GONE);
			try {
				// The picker is asked to crop with the shared settings and write the result to the
				// temp file; the reply comes back under PHOTO_PICKED. If no app can pick, the
				// exception is only logged.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
				intent.setType("image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", aspectX);
				intent.putExtra("aspectY", aspectY);
				intent.putExtra("outputX", outputX);
				intent.putExtra("outputY", outputY);
				intent.putExtra("scale", scale);
				intent.putExtra("return-data", return_data);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(FileHelper.getTempFile()));
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG
						.toString());
				intent.putExtra("noFaceDetection", !faceDetection);
				intent.setDataAndType(Media.EXTERNAL_CONTENT_URI, "image/*");
				if (circleCrop) {
					intent.putExtra("circleCrop", true);
				}
				startActivityForResult(intent, PHOTO_PICKED);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		} else if (v == pic_takephoto) {
			get_pic_layout.setVisibility(View.GONE);
			Uri cacheCameraUri;
			// The camera writes the full photo to the temp file, which onActivityResult then
			// crops.
			cacheCameraUri = Uri.fromFile(FileHelper.getTempFile());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cacheCameraUri);
			startActivityForResult(intent, PHOTO_CAMERA);
			MainApplication.CHOOSE_PICTURE_TYPE = 2;
		} else if (v == featured) {
			position = 0;
		} else if (v == all) {
			position = 1;
		} else if (v == popularity) {
			position = 2;
		} else if (v == attention) {
			position = 3;
		} else if (v == mine) {
			position = 4;
		}
		// Runs for every branch that did not return; for views other than tabs it reselects the
		// page already shown.
		mViewpager.setCurrentItem(position);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// The photo was written to the temp file given as EXTRA_OUTPUT.
		case PHOTO_CAMERA:
			// Only a confirmed shot is cropped; startPhotoZoom crops the temp file in place and
			// reports back as PHOTO_PICKED.
			if (resultCode == Activity.RESULT_OK) {
				startPhotoZoom(Uri.fromFile(FileHelper.getTempFile()));
			}
			break;
		case PHOTO_PICKED:
			// A cancel or a null Intent stops here without reaching the editor; the null case
			// returns before super.onActivityResult is called.
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					// The editor reads the fixed path under external storage and writes its result
					// to cacheimage.jpg as JPEG at quality 90. It offers four tools, caps size at
					// outputX (600), and with save-on-no-changes it returns even when nothing was
					// edited.
					Intent newIntent = new Intent(mActivity,
							FeatherActivity.class);
					newIntent.setData(Uri
							.parse(Environment.getExternalStorageDirectory()
									+ "/com.mellelia.ue/photo/tempphoto.jpg"));
					newIntent.putExtra("extra-api-key-secret",
							API_SECRET);
					newIntent.putExtra(
							"output",
							Uri.parse(Environment
									.getExternalStorageDirectory()
									+ "/com.mellelia.ue/photo/cacheimage.jpg"));
					newIntent.putExtra("output-format",
							Bitmap.CompressFormat.JPEG.name());
					newIntent.putExtra("output-quality", 90);
					newIntent.putExtra("white-label", false);
					newIntent.putExtra(
							"tools-list",
							new String[] {
									FilterLoaderFactory.Filters.EFFECTS.name(),
									FilterLoaderFactory.Filters.BRIGHTNESS
											.name(),
									FilterLoaderFactory.Filters.CONTRAST.name(),
									FilterLoaderFactory.Filters.SATURATION
											.name() });
					newIntent.putExtra("max-image-size", outputX);
					newIntent.putExtra("save-on-no-changes", true);
					startActivityForResult(newIntent, ACTION_REQUEST_FEATHER);
					mActivity.overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_left_out);
				} else {
					return;
				}

			}
			break;
		case ACTION_REQUEST_FEATHER:
			// A non-null Intent opens the release screen, and onShow reloads the mine tab when the
			// user comes back from there; a null one only shows a toast asking to shoot or pick
			// again.
			if (data != null) {
				mActivity.change_fragment(
						MainApplication
								.getFragmentEntity(ShowReleaseFragment.class
										.getName()), false, false, false, true,
						0, 0);
				mActivity.needBack = true;
			} else {
				mActivity.mToast.setText(
						"您对这张图片不满意？要想发秀场请重新拍照或选择图片").show();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void initView() {
		// title and home are bound to the same view, so its click runs onBackPress.
		title = (ImageView) getView().findViewById(R.id.titlebar_leftslidebtn);
		titlebar_text = (ImageView) getView().findViewById(R.id.titlbar_img);
		camera = (TextView) getView().findViewById(R.id.titlebar_rightslidebtn);
		featured = (TextView) getView().findViewById(R.id.show_list_featured);
		all = (TextView) getView().findViewById(R.id.show_list_all);
		popularity = (TextView) getView().findViewById(
				R.id.show_list_popularity);
		attention = (TextView) getView().findViewById(R.id.show_list_attention);
		mine = (TextView) getView().findViewById(R.id.show_list_mine);
		home = (ImageView) getView().findViewById(R.id.titlebar_leftslidebtn);
		mViewpager = (ViewPager) this.getView().findViewById(
				R.id.show_list_viewPager);
		news_text = (TextView) getView().findViewById(R.id.show_list_news_btn);
		notice_image = (ImageView) this.getView().findViewById(
				R.id.show_list_notice_img);
		notice_exit = (ImageView) this.getView().findViewById(
				R.id.show_list_notice_exit);
		notice_layout = (RelativeLayout) this.getView().findViewById(
				R.id.show_list_notice_layout);

		get_pic_layout = (RelativeLayout) this.getView().findViewById(
				R.id.show_list_get_pic_layout);
		pic_album = (TextView) this.getView().findViewById(R.id.pic_album);
		pic_cancel = (TextView) this.getView().findViewById(R.id.pic_cancel);
		pic_takephoto = (TextView) this.getView().findViewById(
				R.id.pic_takephoto);

		// Lists are inflated without a parent; initData hands them to the ViewPager adapter.
		featured_list = (PullToRefreshListView) LayoutInflater.from(mActivity)
				.inflate(R.layout.showlist_view, null);
		all_list = (PullToRefreshListView) LayoutInflater.from(mActivity)
				.inflate(R.layout.showlist_view, null);
		popularity_list = (PullToRefreshListView) LayoutInflater.from(
				mActivity).inflate(R.layout.showlist_view, null);
		attention_list = (PullToRefreshListView) LayoutInflater.from(mActivity)
				.inflate(R.layout.showlist_view, null);
		mine_list = (PullToRefreshListView) LayoutInflater.from(mActivity)
				.inflate(R.layout.showlist_view, null);

		// Mode.BOTH enables both gestures: pull-down reloads from page 1 and pull-up asks for the
		// next page.
		featured_list.setMode(Mode.BOTH);
		all_list.setMode(Mode.BOTH);
		popularity_list.setMode(Mode.BOTH);
		attention_list.setMode(Mode.BOTH);
		mine_list.setMode(Mode.BOTH);

		featured_list.setOnRefreshListener(this);
		all_list.setOnRefreshListener(this);
		popularity_list.setOnRefreshListener(this);
		attention_list.setOnRefreshListener(this);
		mine_list.setOnRefreshListener(this);

		home.setOnClickListener(this);
		featured.setOnClickListener(this);
		all.setOnClickListener(this);
		popularity.setOnClickListener(this);
		attention.setOnClickListener(this);
		mine.setOnClickListener(this);
		camera.setOnClickListener(this);
		news_text.setOnClickListener(this);

		mViewpager.setOnPageChangeListener(this);
		notice_image.setOnClickListener(this);

		featured.setTextColor(getResources().getColor(
				R.color.nav_selected_color));

		title.setImageResource(R.drawable.title_back);
		titlebar_text.setImageResource(R.drawable.show_list_title);
		camera.setBackgroundResource(R.drawable.show_list_camer_selector);

		// Banner height keeps a 135:640 ratio to screen width, multiplied before dividing; a width
		// of 720 gives 97200 / 640 = 151 after truncation.
		notice_layout.getLayoutParams().height = MainApplication.SCREEN_WIDTH * 135 / 640;
		// Restores the unread badge from the count kept by message 111.
		if (MainApplication.SHOW_NUM > 0) {
			news_text.setVisibility(View.VISIBLE);
			news_text
					.setText(MainApplication.SHOW_NUM
							+ getString(R.string.show_news));
		} else {
			news_text.setVisibility(View.GONE);
		}

		featured_list.setOnItemClickListener(this);
		all_list.setOnItemClickListener(this);
		popularity_list.setOnItemClickListener(this);
		attention_list.setOnItemClickListener(this);
		mine_list.setOnItemClickListener(this);
		notice_exit.setOnClickListener(this);
		pic_album.setOnClickListener(this);
		pic_cancel.setOnClickListener(this);
		pic_takephoto.setOnClickListener(this);
	}

	private void initData() {
		// Must run after initView, since the list views must exist to take adapters. The order of
		// data.add sets page indexes 0 to 4.
		data = new ArrayList<PullToRefreshListView>();
		featured_data = new ArrayList<ShowListItemResult.Res>();
		all_data = new ArrayList<ShowListItemResult.Res>();
		popularity_data = new ArrayList<ShowListItemResult.Res>();
		attention_data = new ArrayList<ShowListItemResult.Res>();
		mine_data = new ArrayList<ShowListItemResult.Res>();
		featured_adapter = new ShowListItemAdapter(mActivity, this, null,
				featured_data);
		all_adapter = new ShowListItemAdapter(mActivity, this, null, all_data);
		popularity_adapter = new ShowListItemAdapter(mActivity, this, null,
				popularity_data);
		attention_adapter = new ShowListItemAdapter(mActivity, this, null,
				attention_data);
		mine_adapter = new ShowListItemAdapter(mActivity, this, null, mine_data);
		featured_list.setAdapter(featured_adapter);
		all_list.setAdapter(all_adapter);
		popularity_list.setAdapter(popularity_adapter);
		attention_list.setAdapter(attention_adapter);
		mine_list.setAdapter(mine_adapter);
		data.add(featured_list);
		data.add(all_list);
		data.add(popularity_list);
		data.add(attention_list);
		data.add(mine_list);
		adapter = new ShowListViewPagerAdapter(data);
		mViewpager.setAdapter(adapter);
	}

	private void getData(int cur_page) {
		// The task is recorded with cur_order before it starts, so OnSuccess can route the reply
		// to that tab even after the user switches. Order, page and change_sid are sent as
		// strings.
		ShowListAsyncTask showlistTask = new ShowListAsyncTask(mActivity);
		showlistTask.setResultListener(this);
		request_order.put(showlistTask, cur_order);
		showlistTask.execute(String.valueOf(cur_order), String.valueOf(cur_page), change_sid);
	}

	@Override
	public void delete_show() {
		// Uses item_click_res, so show_more must have run first.
		ShowDeleteAsyncTask task = new ShowDeleteAsyncTask(mActivity);
		task.setResultListener(this);
		task.execute(item_click_res.id, AppInforUtil.getUID(mActivity));
	}

	public void submitPriase(String id) {
		if (TextUtils.isEmpty(AppInforUtil.getUID(mActivity))) {
			needLogin();
		} else {
			// change_sid keeps this id until a page change or pull resets it, so the reload after
			// PRAISE_RESULT is matched back to this show.
			change_sid = id;
			PriaseAsyncTask task = new PriaseAsyncTask(mActivity);
			task.setResultListener(this);
			task.execute(id);
		}

	}

	@Override
	public void onHide() {

	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart(getClass().getSimpleName());
		mActivity.setTitlebar(true);
		MobclickAgent.onResume(mActivity);
		// Moves to the next notice once per banner tap. With three notices, index 2 becomes 3,
		// past the last index 2, so the banner is switched off app-wide and the index wraps to 0.
		if (notice != null && needchange_ad) {
			MainApplication.cur_ad_position++;
			if (MainApplication.cur_ad_position > notice.length - 1) {
				MainApplication.show_notice = false;
				MainApplication.cur_ad_position = 0;
				notice_layout.setVisibility(View.GONE);
			} else {
				Bitmap bmp = loader.loadDrawable(mActivity,
						"http://manage.photoshow.example/"
								+ notice[MainApplication.cur_ad_position].notice_img,
						ShowListFragment.this);
				if (null != bmp) {
					notice_image.setImageBitmap(bmp);
					if (MainApplication.show_notice) {
						notice_layout.setVisibility(View.VISIBLE);
					}
				}
			}
			needchange_ad = false;
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(mActivity);
	}

	// Acts on the fragment shown before this one: back from release reloads the mine tab, from
	// comments refreshes the show named by tempBundle's sid, from messages rechecks the unread
	// count, and from user info reloads the attention tab if it is shown.
	@Override
	public void onShow() {
		mActivity.needBack = true;
		mActivity.setTitlebar(true);
		if (mActivity.last_fragment.getFragment() instanceof ShowReleaseFragment) {
			mine_data.clear();
			mine_adapter.notifyDataSetChanged();
			cur_mine_page = 1;
			// onClick(mine) moves the pager to page 4, whose onPageSelected loads page 1; when
			// mine is already shown, the fetch is made here.
			if (cur_order != MINE_ORDER) {
				onClick(mine);
			} else {
				getData(cur_mine_page);
			}
		} else if (mActivity.last_fragment.getFragment() instanceof ShowCommentFragment) {
			// With change_sid set to the commented show, OnSuccess matches the page-1 reply to it.
			change_sid = mActivity.tempBundle.getString("sid");
			getData(1);
		} else if (mActivity.last_fragment.getFragment() instanceof ShowMessageFragment) {
			news_text.setVisibility(View.GONE);
			initShowNum();
		} else if (mActivity.last_fragment.getFragment() instanceof UserinfoFragment) {
			if (cur_order == ATTENTION_ORDER) {
				attention_data.clear();
				attention_adapter.notifyDataSetChanged();
				cur_attention_page = 1;
				getData(cur_attention_page);
			}
		}

	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Crops uri with the shared settings and writes the crop over the same file; the result
		// arrives as PHOTO_PICKED, the same as an album pick.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", scale);
		intent.putExtra("return-data", return_data);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", !faceDetection);
		intent.setDataAndType(uri, "image/*");
		if (circleCrop) {
			intent.putExtra("circleCrop", true);
		}
		startActivityForResult(intent, PHOTO_PICKED);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int position, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Each page change starts a normal page fetch.
		change_sid = "0";
		// Pages 3 and 4 need a login; without one, CHANGE_PAGE returns to lastposition a second
		// later and nothing is loaded.
		if ((position == 3 || position == 4)
				&& TextUtils.isEmpty(AppInforUtil.getUID(mActivity))) {
			needLogin();
			showlistHandler.sendEmptyMessageDelayed(CHANGE_PAGE, 1000);
		} else {
			// A swipe changes the page too, so onClick and CHANGE_PAGE keep to the page shown.
			this.position = lastposition = position;
			// Each case highlights its tab, sets the matching order code, empties that list and
			// loads page 1, so every visit reloads the tab.
			switch (position) {
			case 0:
				featured.setTextColor(getResources().getColor(
						R.color.nav_selected_color));
				all.setTextColor(getResources().getColor(
						R.color.titlebar_divider_color));
				popularity.setTextColor(getResources().getColor(
						R.color.titlebar_divider_color));
				attention.setTextColor(getResources().getColor(
						R.color.titlebar_divider_color));
				mine.setTextColor(getResources().getColor(
						R.color.titlebar_divider_color));
				cur_order = FEATURED_ORDER;
				featured_data.clear();
				featured_adapter.notifyDataSetChanged();
				cur_featured_page = 1;
				getData(cur_featured_page);
				break;
			case 1:
				all.setTextColor(getResources().getColor(
						R.color.nav_selected_color));
				featured.setTextColor(getResources().getColor(
						R.color.titlebar_divider_color));
				popularity.setTextColor(getResources().getColor(
						R.color.titlebar_divider_color));
				attention.setTextColor(getResources().getColor(
						R.color.titlebar_divider_color));
				mine.setTextColor(getResources().getColor(
						R.color.titlebar_divider_color));
				cur_order = ALL_ORDER;
				all_data.clear();
				all_adapter.notifyDataSetChanged();
				cur_all_page = 1;
				getData(cur_all_page);
				break;
			case 2:
				popularity.setTextColor(getResources().getColor(
						R.color.nav_selected_color));
				all.setTextColor(getResources().getColor(
						R.color.titlebar_divider_color));
				featured.setTextColor(getResources().getColor(
						R.color.titlebar_divider_color));
				attention.setTextColor(getResources().getColor(
						R.color.titlebar_divider_color));
				mine.setTextColor(getResources().getColor(
						R.color.titlebar_divider_color));
				cur_order = POPULARITY_ORDER;
				popularity_data.clear();
				popularity_adapter.notifyDataSetChanged();
				cur_popularity_page = 1;
				getData(cur_popularity_page);
				break;
			case 3:
				attention.setTextColor(getResources().getColor(
						R.color.nav_selected_color));
				all.setTextColor(getResources().getColor(
						R.color.titlebar_divider_color));
				popularity.setTextColor(getResources().getColor(
						R.color.titlebar_divider_color));
				featured.setTextColor(getResources().getColor(
						R.color.titlebar_divider_color));
				mine.setTextColor(getResources().getColor(
						R.color.titlebar_divider_color));
				cur_order = ATTENTION_ORDER;
				attention_data.clear();
				attention_adapter.notifyDataSetChanged();
				cur_attention_page = 1;
				getData(cur_attention_page);
				break;
			case 4:
				mine.setTextColor(getResources().getColor(
						R.color.nav_selected_color));
				all.setTextColor(getResources().getColor(
						R.color.titlebar_divider_color));
				popularity.setTextColor(getResources().getColor(
						R.color.titlebar_divider_color));
				attention.setTextColor(getResources().getColor(
						R.color.titlebar_divider_color));
				featured.setTextColor(getResources().getColor(
						R.color.titlebar_divider_color));
				cur_order = MINE_ORDER;
				mine_data.clear();
				mine_adapter.notifyDataSetChanged();
				cur_mine_page = 1;
				getData(cur_mine_page);
				break;
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down empties the pulled list and loads page 1. getData sends cur_order, so the
		// pulled list is expected to be the one shown.
		change_sid = "0";
		if (refreshView == featured_list) {
			featured_data.clear();
			featured_adapter.notifyDataSetChanged();
			cur_featured_page = 1;
			getData(cur_featured_page);
		} else if (refreshView == all_list) {
			all_data.clear();
			all_adapter.notifyDataSetChanged();
			cur_all_page = 1;
			getData(cur_all_page);
		} else if (refreshView == popularity_list) {
			popularity_data.clear();
			popularity_adapter.notifyDataSetChanged();
			cur_popularity_page = 1;
			getData(cur_popularity_page);
		} else if (refreshView == attention_list) {
			attention_data.clear();
			attention_adapter.notifyDataSetChanged();
			cur_attention_page = 1;
			getData(cur_attention_page);
		} else if (refreshView == mine_list) {
			mine_data.clear();
			mine_adapter.notifyDataSetChanged();
			cur_mine_page = 1;
			getData(cur_mine_page);
		}
		// The unread count is checked only for a logged-in user.
		if (!TextUtils.isEmpty(AppInforUtil.getUID(mActivity))) {
			initShowNum();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Page numbers grow by one per pull; OnSuccess takes one back if that page fails.
		change_sid = "0";
		if (refreshView == featured_list) {
			cur_featured_page++;
			getData(cur_featured_page);
		} else if (refreshView == all_list) {
			cur_all_page++;
			getData(cur_all_page);
		} else if (refreshView == popularity_list) {
			cur_popularity_page++;
			getData(cur_popularity_page);
		} else if (refreshView == attention_list) {
			cur_attention_page++;
			getData(cur_attention_page);
		} else if (refreshView == mine_list) {
			cur_mine_page++;
			getData(cur_mine_page);
		}
	}

	public void show_more(ShowListItemResult.Res res) {
		// getUID must return a non-null string here; an empty one means no user is logged in.
		if (AppInforUtil.getUID(mActivity).equals("")) {
			needLogin();
		} else {
			if (res != null) {
				// Delete is offered only when the show's aid equals the user's UID.
				if (!res.aid.equals(AppInforUtil.getUID(mActivity))) {
					mActivity.setDeleteEnablede(false);
				} else {
					mActivity.setDeleteEnablede(true);
				}
				// Kept for delete_show and DELETE_RESULT, and shared with the activity's more
				// layout.
				item_click_res = res;
				mActivity.show_res = res;
				mActivity.showMoreLayout();
			}
		}

	}

	@Override
	public void imageLoaded(Bitmap data, int position) {

	}

	// Receives the banner bitmap when loadDrawable could not return it at once; shows the banner
	// unless it was closed.
	@Override
	public void imageLoaded(Bitmap data, String imageUrl) {
		notice_image.setImageBitmap(data);
		if (MainApplication.show_notice) {
			notice_layout.setVisibility(View.VISIBLE);
		}
	}
}
