/*
 * Shows a user profile: a header with avatar, nickname, introduction, approval badge and counts of
 * shows, follows and fans, above a pull-up paged list that shows one of three tabs. A "uid" in the
 * activity's tempBundle selects another user's profile, where the badge button becomes a follow
 * toggle; without it the signed-in user's own profile is loaded. Each async task reports to
 * OnSuccess, which parses the JSON with gson, checks the result code and posts a message to
 * userinfohandler, which then updates the views. The selected tab (cur_order), the page counter
 * (cur_page), the shared row list (data) and change_sid are shared between the click, scroll,
 * refresh and handler paths. A floating copy of the tab bar (loc_headerview) appears once the list
 * scrolls past its header rows.
 */
package com.mellelia.ue.fragment.userinfo;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.adapter.UserinfoAdapter;
import com.mellelia.ue.entity.BaseResult;
import com.mellelia.ue.entity.FragmentEntity;
import com.mellelia.ue.entity.ShowListItemResult;
import com.mellelia.ue.entity.ShowListItemResult.Res;
import com.mellelia.ue.entity.UserinfoHeaderResult;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.fragment.show.ShowCommentFragment;
import com.mellelia.ue.task.AddFansAsyncTask;
import com.mellelia.ue.task.AttentionAsyncTask;
import com.mellelia.ue.task.BaseAsyncTask;
import com.mellelia.ue.task.FansAsyncTask;
import com.mellelia.ue.task.OtherUserinfoAsyncTask;
import com.mellelia.ue.task.OtherUserinfoAttentionAsyncTask;
import com.mellelia.ue.task.OtherUserinfoFansAsyncTask;
import com.mellelia.ue.task.PriaseAsyncTask;
import com.mellelia.ue.task.ShowDeleteAsyncTask;
import com.mellelia.ue.task.ShowListAsyncTask;
import com.mellelia.ue.task.UserinfoHeaderAsyncTask;
import com.mellelia.ue.util.AppInforUtil;
import com.mellelia.ue.util.ImageLoader;
import com.mellelia.ue.widget.RoundImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Results from the async tasks are applied to the views only through userinfohandler messages;
 * failures go to the base fragment's mHandler with what = ERROR_MESSAGE.
 */
@SuppressLint("HandlerLeak")
public class UserinfoFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, ImageLoader.ImageCallBack,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	/**
	 * Fragment that was showing before this one; onBackPress shows it again.
	 */
	private FragmentEntity lastfragment;
	private ImageView titlebar_back;
	private TextView titlebar_text, back_text, edit_text;
	/**
	 * Pull-to-refresh list that holds both header views and the rows of the selected tab.
	 */
	private PullToRefreshListView mListView;
	/**
	 * Shown only when shows, follows and fans are all zero; the list then shrinks to its content
	 * and stops paging.
	 */
	private RelativeLayout empty_view;
	/**
	 * Order value sent to ShowListAsyncTask when paging the show tab; a one-show reload sends "0"
	 * instead.
	 */
	private final int MINE_ORDER = 3;
	/**
	 * Message codes for userinfohandler, one for each kind of result it applies.
	 */
	private final int SHOW_RESULT = 100;
	private final int ATTENTION_RESULT = 102;
	private final int FANS_RESULT = 103;
	private final int ADD_FANS_RESULT = 106;
	private final int USERINFO_RESULT = 101;
	private final int CHANGE_ITEM = 105;
	private final int PRAISE_RESULT = 104;
	private final int DELETE_RESULT = 107;
	/**
	 * 1-based page of the selected tab. A pull-up increments it before the request, and a failed
	 * list result decrements it again so the next pull-up retries the same page.
	 */
	private int cur_page = 1;
	/**
	 * Rows behind the adapter. All three tabs share this list, so every tab switch clears it
	 * before loading.
	 */
	private ArrayList<Res> data;
	private UserinfoAdapter adapter;
	/**
	 * Id of the profile's user, or null for the signed-in user's own profile; it chooses between
	 * the own and other-user variant of every request.
	 */
	private String uid;
	/**
	 * approve holds the approval state from the last header. lv is passed to the approval screen.
	 * isfans is -1 until another user's header gives 0 or 1, and it flips after each successful
	 * follow toggle.
	 */
	private int approve, lv, isfans = -1;
	/**
	 * "0" means show requests load whole pages. Any other value is the id of one show to reload in
	 * place; it is reset to "0" once that row is replaced or the request fails.
	 */
	public String change_sid = "0";
	/**
	 * Show last chosen through show_more; delete_show deletes it and DELETE_RESULT removes it from
	 * the list.
	 */
	private Res item_click_res;
	private ImageLoader loader;

	/**
	 * Selected tab: 0 shows, 1 follows, 2 fans. Results that arrive for another tab are dropped by
	 * the handler.
	 */
	private int cur_order;
	/**
	 * base_headerview and second_headerview are list header rows. The loc_ views are the floating
	 * tab bar in the fragment layout, which mirrors second_headerview and takes the same clicks.
	 */
	private LinearLayout base_headerview, second_headerview, show, attention,
			fans, loc_headerview, loc_show, loc_attention, loc_fans;
	private TextView show_num, attention_num, fans_num, loc_show_num,
			loc_attention_num, loc_fans_num, uname, experience, ulable;
	private TextView recognized;
	private RoundImageView headpic;
	private ImageView vip;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.userinfo, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Page and follow state are reset on each creation so a new profile starts on page 1 with
		// an unknown follow state.
		loader = new ImageLoader();
		cur_page = 1;
		mActivity.setTitlebar(true);
		// uid is cleared first so that a missing tempBundle means the own profile.
		uid = null;
		if (mActivity.tempBundle != null) {
			uid = mActivity.tempBundle.getString("uid");
		}

		// Captured here, before this fragment becomes the activity's last fragment in turn.
		lastfragment = mActivity.last_fragment;

		isfans = -1;
		// initView must run before initData, which sets the adapter on the list view that initView
		// looks up.
		initView();
		initData();
		// Another user's profile cannot be edited, so its edit button is hidden.
		if (uid != null) {
			edit_text.setVisibility(View.GONE);
			getOtherUserinfo();
		} else {
			getUserinfo();
		}

	}

	@Override
	public void onResume() {
		mActivity.setTitlebar(true);

		// Analytics page tracking, paired with the calls in onPause.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(mActivity);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(mActivity);
	}

	@Override
	public void onBackPress() {
		if (uid != null) {
			// Sets the app-wide flag that onShow checks, but only when leaving another user's
			// profile.
			MainApplication.needRefrshMain = true;
		}
		mActivity.show_fragment(lastfragment, 0, 0);
	}

	@Override
	public void OnSuccess(BaseAsyncTask task, String result) {
		// Every branch follows one pattern: CheckResultCode returns null for a good code, and the
		// data then goes to userinfohandler. Otherwise mHandler gets ERROR_MESSAGE with the code
		// in arg2, and list tasks also pass the list view in obj.
		if (task instanceof ShowListAsyncTask) {
			ShowListItemResult itemresult = mActivity.gson.fromJson(result,
					ShowListItemResult.class);
			if ((MainApplication.CheckResultCode(mActivity, itemresult.code)) == null) {

				// A one-item reply whose id equals change_sid answers a single-show reload.
				// Example: after praising show "42", getData(1) sends order "0", page 1, sid "42";
				// a reply holding just "42" becomes CHANGE_ITEM and replaces that row instead of
				// being appended as a page.
				if (itemresult.res.length == 1
						&& change_sid.equals(itemresult.res[0].id)) {
					Message msg = userinfohandler.obtainMessage();
					msg.what = CHANGE_ITEM;
					msg.obj = itemresult.res[0];
					userinfohandler.sendMessage(msg);
				} else {
					Message msg = userinfohandler.obtainMessage();
					msg.what = SHOW_RESULT;
					msg.obj = itemresult;
					userinfohandler.sendMessage(msg);
				}
			} else {
				// A failed page is asked for again by the next pull-up; a failed one-show reload
				// is given up, so that pull-up asks for a page.
				if (change_sid.equals("0") && cur_page > 1) {
					cur_page--;
				}
				change_sid = "0";
				PullToRefreshListView listview[] = { mListView };
				Message msg = mHandler.obtainMessage();
				msg.arg2 = itemresult.code;
				msg.obj = listview;
				msg.what = ERROR_MESSAGE;
				mHandler.sendMessage(msg);
			}
		} else if (task instanceof UserinfoHeaderAsyncTask
				|| task instanceof OtherUserinfoAsyncTask) {
			// Both header tasks return the same result type and share the handler path.
			UserinfoHeaderResult userinforesult = mActivity.gson.fromJson(
					result, UserinfoHeaderResult.class);
			if ((MainApplication.CheckResultCode(mActivity,
					userinforesult.code)) == null) {
				// Only the own header is kept as the signed-in user's.
				if (task instanceof UserinfoHeaderAsyncTask) {
					// The nickname, picture and experience value are stored through AppInforUtil
					// only for the own profile.
					AppInforUtil.setUname(mActivity, userinforesult.res.nickname);
					AppInforUtil.setImg_url(mActivity,
							userinforesult.res.headimg);
					AppInforUtil.setExperience(mActivity,
							userinforesult.res.experience + "");
				}
				Message msg = userinfohandler.obtainMessage();
				msg.what = USERINFO_RESULT;
				msg.obj = userinforesult;
				userinfohandler.sendMessage(msg);
			} else {
				Message msg = mHandler.obtainMessage();
				msg.arg2 = userinforesult.code;
				msg.what = ERROR_MESSAGE;
				mHandler.sendMessage(msg);
			}
		} else if (task instanceof AttentionAsyncTask
				|| task instanceof OtherUserinfoAttentionAsyncTask) {
			ShowListItemResult itemresult = mActivity.gson.fromJson(result,
					ShowListItemResult.class);
			if ((MainApplication.CheckResultCode(mActivity, itemresult.code)) == null) {
				Message msg = userinfohandler.obtainMessage();
				msg.what = ATTENTION_RESULT;
				msg.obj = itemresult;
				userinfohandler.sendMessage(msg);
			} else {
				// A failed follow page is asked for again by the next pull-up.
				if (cur_page > 1) {
					cur_page--;
				}
				PullToRefreshListView listview[] = { mListView };
				Message msg = mHandler.obtainMessage();
				msg.arg2 = itemresult.code;
				msg.obj = listview;
				msg.what = ERROR_MESSAGE;
				mHandler.sendMessage(msg);
			}

		} else if (task instanceof FansAsyncTask
				|| task instanceof OtherUserinfoFansAsyncTask) {
			ShowListItemResult itemresult = mActivity.gson.fromJson(result,
					ShowListItemResult.class);
			if ((MainApplication.CheckResultCode(mActivity, itemresult.code)) == null) {
				Message msg = userinfohandler.obtainMessage();
				msg.what = FANS_RESULT;
				msg.obj = itemresult;
				userinfohandler.sendMessage(msg);
			} else {
				// A failed fans page is asked for again by the next pull-up, as for follows.
				if (cur_page > 1) {
					cur_page--;
				}
				PullToRefreshListView listview[] = { mListView };
				Message msg = mHandler.obtainMessage();
				msg.arg2 = itemresult.code;
				msg.obj = listview;
				msg.what = ERROR_MESSAGE;
				mHandler.sendMessage(msg);
			}

		} else if (task instanceof PriaseAsyncTask) {
			// Praise, follow toggle and delete replies are read only for their result code.
			BaseResult priaseresult = mActivity.gson.fromJson(result,
					ShowListItemResult.class);
			if ((MainApplication.CheckResultCode(mActivity, priaseresult.code)) == null) {
				userinfohandler.sendEmptyMessage(PRAISE_RESULT);
			} else {
				Message msg = mHandler.obtainMessage();
				msg.arg2 = priaseresult.code;
				msg.what = ERROR_MESSAGE;
				mHandler.sendMessage(msg);
			}
		} else if (task instanceof AddFansAsyncTask) {
			BaseResult addfansresult = mActivity.gson.fromJson(result,
					ShowListItemResult.class);
			if ((MainApplication.CheckResultCode(mActivity, addfansresult.code)) == null) {
				userinfohandler.sendEmptyMessage(ADD_FANS_RESULT);
			} else {
				Message msg = mHandler.obtainMessage();
				msg.arg2 = addfansresult.code;
				msg.what = ERROR_MESSAGE;
				mHandler.sendMessage(msg);
			}
		} else if (task instanceof ShowDeleteAsyncTask) {
			BaseResult deleteresult = mActivity.gson.fromJson(result,
					ShowListItemResult.class);
			if ((MainApplication.CheckResultCode(mActivity, deleteresult.code)) == null) {
				userinfohandler.sendEmptyMessage(DELETE_RESULT);
			} else {
				Message msg = mHandler.obtainMessage();
				msg.arg2 = deleteresult.code;
				msg.what = ERROR_MESSAGE;
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void OnFailed(BaseAsyncTask task, String result) {

	}

	@Override
	public void onClick(View v) {
		// The header views and both tab bars all send their clicks here; the handler also calls it
		// directly to select a tab.
		if (v == back_text) {
			onBackPress();
		} else if (v == edit_text) {
			// 修改用户信息
			mActivity.change_fragment(MainApplication
					.getFragmentEntity(UserinfoEditFragment.class.getName()),
					false, false, false, true, 0, 0);
			mActivity.needBack = true;

		} else if (v == recognized) {
			// On another user's profile this button toggles following, which needs a signed-in
			// user. The current isfans is sent, so 1 (following) asks to remove the follow.
			if (uid != null) {
				if (TextUtils.isEmpty(AppInforUtil.getUID(mActivity))) {// 未登录
					needLogin();
				} else {
					addFans(uid, isfans);
				}
			} else {
				// On the own profile only approve 0 and 3 open the approval screen, with lv in
				// tempBundle; 1 and 2 do nothing.
				switch (approve) {
				case 0:
				case 3:
					Bundle b = new Bundle();
					b.putInt("lv", lv);
					mActivity.tempBundle = b;

					mActivity.change_fragment(MainApplication
							.getFragmentEntity(UserinfoRecognizedFragment.class
									.getName()), false, false, false, true, 0,
							0);
					mActivity.needBack = true;
					break;
				case 1:
					break;
				case 2:
					break;
				}
			}
		} else if (v == show || v == loc_show) {
			// Selecting a tab hides the floating bar, paints the chosen tab white in both bars and
			// resets the others to the selector. It then restarts at page 1 with an emptied list
			// and requests the first page.
			cur_order = 0;
			loc_headerview.setVisibility(View.GONE);
			show.setBackgroundColor(getResources().getColor(R.color.white));
			attention.setBackgroundResource(R.drawable.home_item_selector);
			fans.setBackgroundResource(R.drawable.home_item_selector);

			loc_show.setBackgroundColor(getResources().getColor(R.color.white));
			loc_attention
					.setBackgroundResource(R.drawable.home_item_selector);
			loc_fans.setBackgroundResource(R.drawable.home_item_selector);
			cur_page = 1;
			data.clear();
			adapter.notifyDataSetChanged();
			if (uid != null) {
				getOtherData(cur_page);
			} else {
				getData(cur_page);
			}
		} else if (v == attention || v == loc_attention) {
			// Same steps as the show tab, for the follow list.
			cur_order = 1;
			loc_headerview.setVisibility(View.GONE);
			attention.setBackgroundColor(getResources().getColor(R.color.white));
			show.setBackgroundResource(R.drawable.home_item_selector);
			fans.setBackgroundResource(R.drawable.home_item_selector);

			loc_attention.setBackgroundColor(getResources().getColor(
					R.color.white));
			loc_show.setBackgroundResource(R.drawable.home_item_selector);
			loc_fans.setBackgroundResource(R.drawable.home_item_selector);
			cur_page = 1;
			data.clear();
			adapter.notifyDataSetChanged();
			if (uid != null) {
				getOtherAttentionData();
			} else {
				getAttentionData();
			}
		} else if (v == fans || v == loc_fans) {
			// Same steps as the show tab, for the fans list.
			cur_order = 2;
			loc_headerview.setVisibility(View.GONE);
			fans.setBackgroundColor(getResources().getColor(R.color.white));
			attention.setBackgroundResource(R.drawable.home_item_selector);
			show.setBackgroundResource(R.drawable.home_item_selector);

			loc_fans.setBackgroundColor(getResources().getColor(R.color.white));
			loc_attention
					.setBackgroundResource(R.drawable.home_item_selector);
			loc_show.setBackgroundResource(R.drawable.home_item_selector);
			cur_page = 1;
			data.clear();
			adapter.notifyDataSetChanged();
			if (uid != null) {
				getOtherFansData();
			} else {
				getFansData();
			}
		}
	}

	@Override
	protected void initView() {
		titlebar_text = (TextView) getView().findViewById(R.id.titlebar_text);
		titlebar_back = (ImageView) getView().findViewById(
				R.id.titlebar_leftslidebtn);
		empty_view = (RelativeLayout) getView().findViewById(
				R.id.userinfo_empty_view);

		back_text = (TextView) getView().findViewById(R.id.titlebar_leftslidetext);
		edit_text = (TextView) getView().findViewById(R.id.titlebar_rightslidebtn);
		mListView = (PullToRefreshListView) getView().findViewById(
				R.id.userinfo_listview);
		loc_headerview = (LinearLayout) getView().findViewById(
				R.id.userinfo_loc_headerview);

		loc_show_num = (TextView) loc_headerview
				.findViewById(R.id.userinfo_headerview_show_num);
		loc_attention_num = (TextView) loc_headerview
				.findViewById(R.id.userinfo_headerview_attention_num);
		loc_fans_num = (TextView) loc_headerview
				.findViewById(R.id.userinfo_headerview_fans_num);
		loc_show = (LinearLayout) loc_headerview
				.findViewById(R.id.userinfo_headerview_item_show);
		loc_attention = (LinearLayout) loc_headerview
				.findViewById(R.id.userinfo_headerview_item_attention);
		loc_fans = (LinearLayout) loc_headerview
				.findViewById(R.id.userinfo_headerview_item_fans);

		titlebar_text.setText(R.string.userinfo_title);
		back_text.setText(R.string.back);

		titlebar_back.setVisibility(View.GONE);
		back_text.setVisibility(View.VISIBLE);
		back_text.setBackgroundResource(R.drawable.back_btn_selector);
		// Only pull-up is enabled; it loads the next page of the selected tab.
		mListView.setMode(Mode.PULL_FROM_END);

		base_headerview = (LinearLayout) LayoutInflater.from(mActivity).inflate(
				R.layout.userinfo_base_headerview, null);
		second_headerview = (LinearLayout) LayoutInflater.from(mActivity)
				.inflate(R.layout.userinfo_second_headerview, null);
		// Both headers are added as non-selectable rows, so they take the first list positions
		// ahead of the data rows.
		mListView.getRefreshableView().addHeaderView(base_headerview, null,
				false);
		mListView.getRefreshableView().addHeaderView(second_headerview, null,
				false);

		headpic = (RoundImageView) base_headerview
				.findViewById(R.id.userinfo_headerview_image);
		uname = (TextView) base_headerview
				.findViewById(R.id.userinfo_headerview_nickname);
		ulable = (TextView) base_headerview
				.findViewById(R.id.userinfo_headerview_label);
		experience = (TextView) base_headerview
				.findViewById(R.id.userinfo_headerview_value);
		recognized = (TextView) base_headerview
				.findViewById(R.id.userinfo_headerview_recognized);
		vip = (ImageView) base_headerview.findViewById(R.id.userinfo_headerview_vip);

		show_num = (TextView) second_headerview
				.findViewById(R.id.userinfo_headerview_show_num);
		attention_num = (TextView) second_headerview
				.findViewById(R.id.userinfo_headerview_attention_num);
		fans_num = (TextView) second_headerview
				.findViewById(R.id.userinfo_headerview_fans_num);

		show = (LinearLayout) second_headerview
				.findViewById(R.id.userinfo_headerview_item_show);
		attention = (LinearLayout) second_headerview
				.findViewById(R.id.userinfo_headerview_item_attention);
		fans = (LinearLayout) second_headerview
				.findViewById(R.id.userinfo_headerview_item_fans);
		// Corner radius of 33.5dp, converted to pixels for this screen, applied to all four
		// corners below.
		headpic.setRoundpix((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 33.5f, getResources()
						.getDisplayMetrics()));
		headpic.RoundLeftDown(true);
		headpic.RoundLeftUp(true);
		headpic.RoundRightDown(true);
		headpic.RoundRightUp(true);

		edit_text.setText(R.string.userinfo_edit);
		// The edit button's existing layout params are resized to 42 x 27.5 dp.
		edit_text.getLayoutParams().width = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42f, getResources()
						.getDisplayMetrics());
		edit_text.getLayoutParams().height = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27.5f, getResources()
						.getDisplayMetrics());

		// The experience value is hidden on this screen, although the own header stores it through
		// AppInforUtil.
		experience.setVisibility(View.GONE);
		back_text.setOnClickListener(this);
		edit_text.setOnClickListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);

		recognized.setOnClickListener(this);
		show.setOnClickListener(this);
		attention.setOnClickListener(this);
		fans.setOnClickListener(this);

		loc_show.setOnClickListener(this);
		loc_attention.setOnClickListener(this);
		loc_fans.setOnClickListener(this);
	}

	private void initData() {
		data = new ArrayList<Res>();
		// The adapter keeps this fragment so row actions can call show_more and submitPriase.
		adapter = new UserinfoAdapter(this, data);
		mListView.setAdapter(adapter);

	}

	/**
	 * Delete is enabled only when the show's aid equals the signed-in uid. The show is kept here
	 * and in the activity for the more-actions layout and for delete_show.
	 */
	public void show_more(Res res) {
		if (res != null) {
			if (!res.aid.equals(AppInforUtil.getUID(mActivity))) {
				mActivity.setDeleteEnablede(false);
			} else {
				mActivity.setDeleteEnablede(true);
			}
			item_click_res = res;
			mActivity.show_res = res;
			mActivity.showMoreLayout();
		}
	}

	private void getOtherUserinfo() {
		OtherUserinfoAsyncTask task = new OtherUserinfoAsyncTask(mActivity);
		task.setResultListener(this);
		task.execute(uid);
	}

	private void getUserinfo() {
		UserinfoHeaderAsyncTask userinfoheadertask = new UserinfoHeaderAsyncTask(
				mActivity);
		userinfoheadertask.setResultListener(this);
		// The own header request takes no user id.
		userinfoheadertask.execute("");
	}

	private void addFans(String uid, int isdelete) {
		AddFansAsyncTask task = new AddFansAsyncTask(mActivity);
		task.setResultListener(this);
		// The follow state goes as a string second argument, "0" or "1" for a known state.
		task.execute(uid, String.valueOf(isdelete));
	}

	private void getData(int cur_page) {
		ShowListAsyncTask showlistTask = new ShowListAsyncTask(mActivity);
		showlistTask.setResultListener(this);
		// A pending change_sid turns the request into a single-show reload with order "0";
		// otherwise it asks for page cur_page with MINE_ORDER.
		if (!change_sid.equals("0")) {
			showlistTask.execute("0", String.valueOf(cur_page), change_sid);
		} else {
			showlistTask.execute(String.valueOf(MINE_ORDER),
					String.valueOf(cur_page), change_sid);
		}
	}

	private void getOtherData(int cur_page) {
		ShowListAsyncTask showlistTask = new ShowListAsyncTask(mActivity);
		showlistTask.setResultListener(this);
		// Same choice as getData, with the profile's uid added as a fourth argument.
		if (!change_sid.equals("0")) {
			showlistTask.execute("0", String.valueOf(cur_page), change_sid, uid);
		} else {
			showlistTask.execute(String.valueOf(MINE_ORDER),
					String.valueOf(cur_page), change_sid, uid);
		}

	}

	private void getAttentionData() {
		AttentionAsyncTask task = new AttentionAsyncTask(mActivity);
		task.setResultListener(this);
		// Pages by the cur_page field, not by an argument.
		task.execute(String.valueOf(cur_page));
	}

	private void getOtherAttentionData() {
		OtherUserinfoAttentionAsyncTask task = new OtherUserinfoAttentionAsyncTask(
				mActivity);
		task.setResultListener(this);
		// Sends the profile's uid and the page from cur_page.
		task.execute(uid, String.valueOf(cur_page));
	}

	public void submitPriase(String id) {
		// Set before the request so the getData(1) run on PRAISE_RESULT reloads only this show.
		change_sid = id;
		PriaseAsyncTask task = new PriaseAsyncTask(mActivity);
		task.setResultListener(this);
		task.execute(id);
	}

	private void getFansData() {
		FansAsyncTask task = new FansAsyncTask(mActivity);
		task.setResultListener(this);
		// Pages by the cur_page field, not by an argument.
		task.execute(String.valueOf(cur_page));
	}

	private void getOtherFansData() {
		OtherUserinfoFansAsyncTask task = new OtherUserinfoFansAsyncTask(
				mActivity);
		task.setResultListener(this);
		// Sends the profile's uid and the page from cur_page.
		task.execute(uid, String.valueOf(cur_page));
	}

	/**
	 * Created with the no-argument constructor during construction, so it handles messages on the
	 * looper of the thread that built the fragment; every view update from a task result goes
	 * through it.
	 */
	private Handler userinfohandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_RESULT:
				// The refresh indicator is stopped even when the page is dropped.
				mListView.onRefreshComplete();
				ShowListItemResult result = (ShowListItemResult) msg.obj;
				// A page that comes after a switch to another tab is dropped.
				if (result != null && cur_order == 0) {
					for (int i = 0; i < result.res.length; i++) {
						data.add(result.res[i]);
					}
					// setShow(true) switches the adapter to show rows; the follow and fans tabs
					// set it to false.
					adapter.setShow(true);
					adapter.notifyDataSetChanged();
				}

				break;

			case USERINFO_RESULT:
				UserinfoHeaderResult userinforesult = (UserinfoHeaderResult) msg.obj;
				if (userinforesult != null) {
					uname.setText(userinforesult.res.nickname);
					// Each count is written to both the header and the floating bar.
					show_num.setText(userinforesult.res.show + "");
					loc_show_num.setText(userinforesult.res.show + "");
					attention_num.setText(userinforesult.res.atention + "");
					loc_attention_num.setText(userinforesult.res.atention + "");
					fans_num.setText(userinforesult.res.fans + "");
					loc_fans_num.setText(userinforesult.res.fans + "");

					// Restores full height and paging in case an earlier empty header had shrunk
					// the list.
					mListView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
					mListView.setMode(Mode.PULL_FROM_END);

					// Selects the first tab with a nonzero count by calling onClick, which also
					// loads its first page. Example: show 0, atention 3, fans 5 selects the follow
					// tab. All zero clears the list and shows the empty view.
					if (userinforesult.res.show != 0) {
						onClick(show);
					} else if (userinforesult.res.atention != 0) {
						onClick(attention);
					} else if (userinforesult.res.fans != 0) {
						onClick(fans);
					} else if (userinforesult.res.show == 0
							&& userinforesult.res.atention == 0
							&& userinforesult.res.fans == 0) {
						data.clear();
						adapter.notifyDataSetChanged();

						mListView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
						mListView.setMode(Mode.DISABLED);
						empty_view.setVisibility(View.VISIBLE);
					}
					// A tab with a zero count is disabled in both bars so it cannot be selected.
					if (userinforesult.res.show == 0) {
						show_num.setEnabled(false);
						loc_show_num.setEnabled(false);
						show.setEnabled(false);
						loc_show.setEnabled(false);
					} else {
						show_num.setEnabled(true);
						loc_show_num.setEnabled(true);
						show.setEnabled(true);
						loc_show.setEnabled(true);
					}

					if (userinforesult.res.atention == 0) {
						attention_num.setEnabled(false);
						loc_attention_num.setEnabled(false);
						attention.setEnabled(false);
						loc_attention.setEnabled(false);
					} else {
						attention_num.setEnabled(true);
						loc_attention_num.setEnabled(true);
						attention.setEnabled(true);
						loc_attention.setEnabled(true);
					}
					if (userinforesult.res.fans == 0) {
						fans_num.setEnabled(false);
						loc_fans_num.setEnabled(false);
						fans.setEnabled(false);
						loc_fans.setEnabled(false);
					} else {
						fans_num.setEnabled(true);
						loc_fans_num.setEnabled(true);
						fans.setEnabled(true);
						loc_fans.setEnabled(true);
					}
					if (userinforesult.res.introduction != null
							&& userinforesult.res.introduction.length() > 0) {
						ulable.setVisibility(View.VISIBLE);
						ulable.setText(userinforesult.res.introduction);
					} else {
						ulable.setVisibility(View.GONE);
					}
					// Sets the badge and button text for the approval state; 1 also shows the vip
					// mark.
					approve = userinforesult.res.approve;
					switch (approve) {
					/*
					 * approve 0 表示未认证 1 表示已认证 2 表示认证中 3 表示认证失败
					 */
					case 0:
						vip.setVisibility(View.GONE);
						recognized.setText(R.string.userinfo_unrecognized);
						recognized
								.setBackgroundResource(R.drawable.recognized_selector);
						break;
					case 1:
						vip.setVisibility(View.VISIBLE);
						recognized.setText(R.string.userinfo_recognized);
						recognized
								.setBackgroundResource(R.drawable.recognized_selector);
						break;
					case 2:
						vip.setVisibility(View.GONE);
						recognized.setText(R.string.userinfo_recognizeding);
						recognized
								.setBackgroundResource(R.drawable.recognizeding_selector);
						break;
					case 3:
						vip.setVisibility(View.GONE);
						recognized.setText(R.string.userinfo_recognized_failed);
						recognized
								.setBackgroundResource(R.drawable.recognized_failed_bg_selector);
						break;
					}

					// On another user's profile the follow state overwrites the button text set by
					// the approval switch, so this must come after it. -1 leaves the approval
					// text.
					if (userinforesult.res.isfans != -1 && uid != null) {
						isfans = userinforesult.res.isfans;
						switch (userinforesult.res.isfans) {
						case 0:
							recognized.setText(R.string.add_fans);
							recognized
									.setBackgroundResource(R.drawable.recognized_selector);
							break;
						case 1:
							recognized.setText(R.string.delete_fans);
							recognized
									.setBackgroundResource(R.drawable.unrecognized_selector);
							break;
						}
					}
					Bitmap bmp;
					// A headimg starting with "http:" is used as is; any other value is treated as
					// a path under a fixed base address.
					if (userinforesult.res.headimg.startsWith("http:")) {
						bmp = loader.loadDrawable(mActivity,
								userinforesult.res.headimg,
								UserinfoFragment.this);
					} else {
						bmp = loader.loadDrawable(
								mActivity,
								"http://img.example/"
										+ userinforesult.res.headimg,
								UserinfoFragment.this);
					}
					// A null return shows the default picture; imageLoaded sets the picture when
					// the loader calls back.
					if (bmp != null) {
						headpic.setImageBitmap(bmp);
					} else {
						headpic.setImageResource(R.drawable.default_headpic);
					}
				}
				break;
			case ATTENTION_RESULT:
				// Same as SHOW_RESULT, for the follow tab, with the adapter in non-show mode.
				mListView.onRefreshComplete();
				ShowListItemResult attention_result = (ShowListItemResult) msg.obj;
				if (attention_result != null && cur_order == 1) {
					for (int i = 0; i < attention_result.res.length; i++) {
						data.add(attention_result.res[i]);
					}
					adapter.setShow(false);
					adapter.notifyDataSetChanged();
				}
				break;
			case FANS_RESULT:
				// Same as the follow tab, for the fans tab.
				mListView.onRefreshComplete();
				ShowListItemResult fans_result = (ShowListItemResult) msg.obj;
				if (fans_result != null && cur_order == 2) {
					for (int i = 0; i < fans_result.res.length; i++) {
						data.add(fans_result.res[i]);
					}
					adapter.setShow(false);
					adapter.notifyDataSetChanged();
				}
				break;
			case PRAISE_RESULT:
				mActivity.mToast.setText(R.string.priase_success).show();
				// change_sid still holds the praised show's id, so this reloads just that show,
				// and the reply arrives as CHANGE_ITEM.
				getData(1);
				break;
			case CHANGE_ITEM:
				Res res = (Res) msg.obj;
				if (res != null) {
					int size = data.size();
					for (int i = 0; i < size; i++) {
						// The matching row is replaced at the same index so the list keeps its
						// order; only the first match is replaced.
						if (res.id.equals(data.get(i).id)) {
							data.remove(i);
							data.add(i, res);
							break;
						}
					}
					adapter.notifyDataSetChanged();
					// Back to page loading, so the next pull-up asks for a page again.
					change_sid = "0";
				}
				break;
			case ADD_FANS_RESULT:
				// Flips the follow state and moves the fan count shown in the header by one.
				// Example: isfans 0 and "4" become isfans 1 and "5", and the button offers
				// removal. The count is read back from the TextView text.
				isfans = isfans == 1 ? 0 : 1;
				int fans = Integer.valueOf(fans_num.getText().toString());
				switch (isfans) {
				case 0:
					fans--;
					recognized.setText(R.string.add_fans);
					recognized
							.setBackgroundResource(R.drawable.recognized_selector);
					break;
				case 1:
					fans++;
					recognized.setText(R.string.delete_fans);
					recognized
							.setBackgroundResource(R.drawable.unrecognized_selector);
					break;
				}
				fans_num.setText(fans + "");
				if (fans > 0) {
					fans_num.setEnabled(true);
					loc_fans_num.setEnabled(true);
					UserinfoFragment.this.fans.setEnabled(true);
					loc_fans.setEnabled(true);
					// A first fan on an empty profile brings the list back and selects the fans
					// tab, which is reloaded below.
					if(empty_view.getVisibility() == View.VISIBLE){
						mListView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
						mListView.setMode(Mode.PULL_FROM_END);
						empty_view.setVisibility(View.GONE);
						cur_order = 2;
					}
				} else {
					fans_num.setEnabled(false);
					loc_fans_num.setEnabled(false);
					UserinfoFragment.this.fans.setEnabled(false);
					loc_fans.setEnabled(false);
					// Last fan removed from a profile with no shows or follows either: the empty
					// view returns and the fans tab loses its selected background.
					if(empty_view.getVisibility() == View.GONE && !show.isEnabled() && !attention.isEnabled()){
						mListView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
						mListView.setMode(Mode.DISABLED);
						empty_view.setVisibility(View.VISIBLE);
						data.clear();
						adapter.notifyDataSetChanged();
						
						UserinfoFragment.this.fans.setBackgroundResource(R.drawable.home_item_selector);
						loc_fans.setBackgroundResource(R.drawable.home_item_selector);
						cur_order = 0;
					}
				}
				// When the fans tab is selected it is reloaded from page 1 so the list matches the
				// new count.
				if (cur_order == 2) {
					onClick(UserinfoFragment.this.fans);
				}
				break;
			case DELETE_RESULT:
				// remove is true only if the chosen show is still in the list. The show tab is
				// then reloaded from page 1 and the count in both bars drops by one, e.g. "7" to
				// "6".
				if (data.remove(item_click_res)) {
					mActivity.mToast.setText(R.string.delete_success).show();
					cur_page = 1;
					data.clear();
					adapter.notifyDataSetChanged();
					onClick(show);
					loc_headerview.setVisibility(View.GONE);

					int show_num_int = Integer.valueOf(show_num.getText()
							.toString());
					show_num.setText((show_num_int - 1) + "");
					loc_show_num.setText((show_num_int - 1) + "");

				}
				break;
			}
		}
	};

	@Override
	public void onHide() {

	}

	@Override
	public void onShow() {
		// Runs when this fragment becomes visible again.
		mActivity.needBack = true;
		mActivity.setTitlebar(true);
		// Coming back from comments, the "sid" from tempBundle is reloaded alone, and the refresh
		// flag is cleared so it cannot also trigger a header reload.
		if (mActivity.last_fragment.getFragment() instanceof ShowCommentFragment) {
			change_sid = mActivity.tempBundle.getString("sid");
			MainApplication.needRefrshMain = false;
			if (uid != null) {
				getOtherData(1);
			} else {
				getData(1);
			}
		} else if (MainApplication.needRefrshMain) {
			// Only the own profile's header is reloaded on the flag; USERINFO_RESULT then selects
			// a tab again.
			if (uid == null) {
				getUserinfo();
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Incremented before the request; a failed result decrements it.
		cur_page++;
		switch (cur_order) {
		case 0:
			if (uid != null) {
				getOtherData(cur_page);
			} else {
				getData(cur_page);
			}
			break;
		case 1:
			if (uid != null) {
				getOtherAttentionData();
			} else {
				getAttentionData();
			}
			break;
		case 2:
			if (uid != null) {
				getOtherFansData();
			} else {
				getFansData();
			}
			break;
		}
	}

	@Override
	public void imageLoaded(Bitmap data, String imageUrl) {
		// Loader callback for the avatar; a null bitmap falls back to the default picture.
		if (data != null) {
			headpic.setImageBitmap(data);
		} else {
			headpic.setImageResource(R.drawable.default_headpic);
		}
	}

	@Override
	public void imageLoaded(Bitmap data, int position) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The floating tab bar appears when the first visible row index is 2 and hides again at 1;
		// other indexes leave it as it is.
		if (firstVisibleItem == 2 && loc_headerview.getVisibility() == View.GONE) {
			loc_headerview.setVisibility(View.VISIBLE);
		} else if (firstVisibleItem == 1
				&& loc_headerview.getVisibility() == View.VISIBLE) {
			loc_headerview.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// skip the list's header rows
		Res res = data.get(position - 3);
		// Another user's uid is passed on; the signed-in user's own row clears tempBundle so the
		// new fragment opens the own profile.
		if (!res.uid.equals(AppInforUtil.getUID(mActivity))) {
			Bundle b = new Bundle();
			b.putString("uid", res.uid);
			mActivity.tempBundle = b;
		} else {
			mActivity.tempBundle = null;
		}
		// A new instance with a time-suffixed name, so each opened profile is a separate entry.
		mActivity.change_fragment(new FragmentEntity(UserinfoFragment.class
				.getName()
				+ System.currentTimeMillis(), new UserinfoFragment()), false, false,
				false, true, 0, 0);
		mActivity.needBack = true;
	}

	@Override
	public void delete_show() {
		// Deletes the show kept by show_more, sending its id with the signed-in uid.
		ShowDeleteAsyncTask task = new ShowDeleteAsyncTask(mActivity);
		task.setResultListener(this);
		task.execute(item_click_res.id, AppInforUtil.getUID(mActivity));
	}
}
