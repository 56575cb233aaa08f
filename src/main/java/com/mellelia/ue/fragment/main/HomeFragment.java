/*
 * Drives the home screen: a pull-to-refresh ViewPager of home entries fetched page by page, a
 * SeekBar timeline that follows the current page, and a content panel that slides down with simple
 * physics to uncover the user panel beneath it. It also shows badges and counts for new content
 * and collections. Background tasks report to OnSuccess, which parses each JSON reply with gson
 * and posts a message to homeHandler, whose handleMessage updates the views. The list state is
 * shared by data, cur_page, isRestAdapter and home_tasks: setData starts a new list, initData asks
 * for page cur_page, and HOME_DATA_RESULT appends the reply. initView must run before setData,
 * because setData hands the adapter to mViewPager, which initView looks up.
 */
package com.mellelia.ue.fragment.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.activity.HelpActivity;
import com.mellelia.ue.adapter.HomeViewPagerAdapter;
import com.mellelia.ue.entity.CollectionResult;
import com.mellelia.ue.entity.FragmentEntity;
import com.mellelia.ue.entity.HomeNewNumResult;
import com.mellelia.ue.entity.HomeResult;
import com.mellelia.ue.entity.ShowNumResult;
import com.mellelia.ue.entity.UserinfoResult;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.fragment.activity.ActivityListFragment;
import com.mellelia.ue.fragment.map.MapListFragment;
import com.mellelia.ue.fragment.mastermenu.MasterMenuFragment;
import com.mellelia.ue.fragment.show.ShowListFragment;
import com.mellelia.ue.fragment.userinfo.AnnouncementFragment;
import com.mellelia.ue.fragment.userinfo.FavoritesFragment;
import com.mellelia.ue.fragment.userinfo.SettingFragment;
import com.mellelia.ue.fragment.userinfo.UserinfoFragment;
import com.mellelia.ue.fragment.userinfo.UserinfoShareFragment;
import com.mellelia.ue.task.BaseAsyncTask;
import com.mellelia.ue.task.CollectionAsyncTask;
import com.mellelia.ue.task.HomeAsyncTask;
import com.mellelia.ue.task.HomeNewNumAsyncTask;
import com.mellelia.ue.task.ShowNumAsyncTask;
import com.mellelia.ue.task.UserinfoAsyncTask;
import com.mellelia.ue.util.AppInforUtil;
import com.mellelia.ue.util.ImageLoader;
import com.mellelia.ue.util.TimeUtil;
import com.mellelia.ue.widget.MySwitch;
import com.mellelia.ue.widget.RoundImageView;
import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 主页统一类
 */
@SuppressLint({ "HandlerLeak", "Recycle" }) public class HomeFragment extends
		BaseFragment implements ImageLoader.ImageCallBack,
		PullToRefreshBase.OnRefreshListener<ViewPager>, ViewPager.OnPageChangeListener,
		ViewTreeObserver.OnPreDrawListener, SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {
	// Checking it sets onlyvideo to 1 and clearing it sets 0. Either way onCheckedChanged starts
	// the list anew, and every later page request sends that value.
	private MySwitch onlyVideo_switch;
	/** 图片获取工具 */
	private ImageLoader imageLoader;

	/** 用户头像 */
	private RoundImageView headpic;

	/** 通宵票点击 */
	private LinearLayout daily_collection;

	/** 通宵票显示数量 */
	private TextView daily_count;

	/** 画图点击 */
	private LinearLayout map_collection;

	/** 画图显示数量 */
	private TextView map_count;

	/** 制作点击 */
	private LinearLayout master_menu_collection;

	/** 制作显示数量 */
	private TextView master_menu_count;

	/** 用户昵称 */
	private TextView uname;

	/** 用户标签 */
	private TextView ulable;

	/** 用户剩余积分 */
	private TextView integral;

	/** 滑动条动画风格图片显示页 */
	private ViewPager mViewPager;

	/** 上下滑动页 */
	private PullToRefreshViewPager pulltorefreshView;

	/** 活动按钮 */
	private ImageView activity_btn;

	/** 搜索按钮 */
	private ImageView search_btn;

	/** 首页图片 */
	private RoundImageView map, menu, show;
	
	/** 点击主页回到第一页 */
	private ImageView main_title;

	/** 用户设置按钮 */
	public RelativeLayout userinfo_setting;

	/** 收藏夹 */
	public RelativeLayout userinfo_collection;

	/** 分享 */
	public RelativeLayout userinfo_share;

	/** 可滑动的主页内容 */
	public RelativeLayout content;

	/** 公告按钮 */
	public RelativeLayout userinfo_announcement;

	/** 用户信息 */
	public RelativeLayout userinfo_base;

	/** 首页图像实例 */
	private ArrayList<HomeResult.Res> data;

	/** 刷新按钮 */
	private ImageView home_refresh;

	/** 取出来的新数 */
	private HomeNewNumResult.Res Map;
	// Menu, Show and Activity, like Map, keep the entries of the new-number reply whose cid is 14,
	// 3 and 13 (Map takes 15). A reply that lacks a cid leaves the matching field as it was, and
	// NEW_NUM_RESULT reads all four for badges and pictures.
	private HomeNewNumResult.Res Menu;
	private HomeNewNumResult.Res Show;
	private HomeNewNumResult.Res Activity;

	/** 新活动提示框 */
	private ImageView activity_num;

	/** 新画图提示框 */
	private ImageView map_num;

	/** 新制作提示框 */
	private ImageView menu_num;

	/** 新发布提示框 */
	private ImageView show_num;

	/** 新公告提示框 */
	private TextView notify_news;

	/** 当前开始刷新到第几页 */
	private int cur_page = 1;

	/** The page requests of the list shown; the reply of one sent before the list was started anew is dropped. */
	private ArrayList<HomeAsyncTask> home_tasks = new ArrayList<HomeAsyncTask>();

	/** 主页图片适配器 */
	private HomeViewPagerAdapter adapter;

	/** 收藏夹光标 */
	private ImageView collection_arror;

	/** 时间轴所需 */
	private TextView first_time, last_time;

	/** 时间轴进度 */
	private SeekBar mSeekbar;

	/** 时间轴显示进度条 */
	private TextView seek_text;

	/** 时间轴按住显示进度条 */
	private TextView seek_pop_text;

	/** 时间轴进度条缩略图 */
	private Drawable seek_thumb;

	/** 是否动画状态 */
	private boolean mAnimating;

	/** 下一帧动画时间 */
	private long mCurrentAnimationTime;

	/** 动画当前位置 */
	private float mAnimationPosition;

	/** 每帧动画时长 */
	private static final int ANIMATION_FRAME_DURATION = 16;

	/** 动画时间 */
	private long mAnimationLastTime;

	/** 最大加速度 */
	private static final float MAXIMUM_ACCELERATION = 2000;

	/** 最大主速度 */
	private static final float MAXIMUM_MAJOR_VELOCITY = 200;

	/** 最大最小速度 */
	private static final float MAXIMUM_MINOR_VELOCITY = 150;

	/** 最快触摸速度 */
	private static final float MAXIMUM_TAP_VELOCITY = 100;

	/** 动画移动速度 */
	private float mAnimatedVelocity;

	/** 动画加速度 */
	private float mAnimatedAcceleration;

	/** 最快触摸速度 */
	private int mMaximumTapVelocity;

	/** 最大次速度 */
	private int mMaximumMinorVelocity;

	/** 最大主速度 */
	private int mMaximumMajorVelocity;

	/** 最大加速度 */
	private int mMaximumAcceleration;

	/** 移动方向速度追踪类 */
	private VelocityTracker mVelocityTracker;

	/** 是否改变SeekBar的样式 */
	private boolean changeSeekbar = true;

	/** 是否可刷新 */
	private boolean can_refresh = true;

	/** 收藏夹分隔线 */
	private ImageView userinfo_divider;

	/** 标题栏高度 */
	private float mHandleHeight;

	/** 收藏夹条目布局 */
	private LinearLayout userinfo_collection_item_layout;

	/** 提示Pop移动的偏移值 */
	private int PopTextOffset = 15;

	/** 是否重新设置定义 */
	private boolean isRestAdapter = true;

	/**
	 * mExpanded:是否展开
	 * mTracking:是否正在探查
	 */
	public boolean mExpanded = true;

	/** 上次提示Pop的左边距 */
	private int last_pop_text_margin = -1;
	
	/** 是否显示VIP图标 */
	private ImageView vip;
	
	/** 是否只看视频 */
	private int onlyvideo;

	@Override public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Returns the inflated home layout without attaching it; every view lookup waits until
		// onActivityCreated, when getView() returns this layout.
		return inflater.inflate(R.layout.home, container, false);
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		imageLoader = new ImageLoader();
		// Coming back from AdFragment marks the panel as expanded; only the flag is reset here,
		// and the panel itself is not moved.
		if (mActivity.last_fragment.getFragment() instanceof AdFragment
				&& !mExpanded) {
			mExpanded = true;
		}
		// On the first creation HelpActivity opens at position 1 and the first-use flag for this
		// class is cleared, so every later creation takes the else branch and opens it at position
		// 10.
		if (AppInforUtil.getFirstUse(mActivity, HomeFragment.class.getName())) {
			Intent intent = new Intent(mActivity, HelpActivity.class);
			intent.putExtra("position", 1);
			startActivity(intent);
			AppInforUtil.setFirstUse(mActivity, HomeFragment.class.getName(),
					false);
		} else {
			Intent intent = new Intent(mActivity, HelpActivity.class);
			intent.putExtra("position", 10);
			startActivity(intent);
		}
		// Order matters: views are bound first, setData then creates the list and adapter,
		// initData asks for page cur_page, and getData fetches the badges and, when a UID is
		// stored, the user data.
		initView();
		setData();
		initData();
		getData();
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		System.out
				.println(getClass().getName() + " onRestoreInstanceState");
		// Copies the saved entries into the existing list rather than replacing it, so the
		// adapter, which holds this list, sees them after notifyDataSetChanged. The bundle must
		// carry the entries under "data".
		data.clear();
		data.addAll((ArrayList<HomeResult.Res>) savedInstanceState
				.getSerializable("data"));
		adapter.notifyDataSetChanged();
	}

	public void onSaveInstanceState(Bundle outState) {
		// An empty list is not saved, so a later restore finds no "data" key in that case.
		if (data != null && data.size() > 0) {
			outState.putSerializable("data", data);
		}
		super.onSaveInstanceState(outState);
	}

	/** 主页初始化 */
	private void setData() {
		// With the outstanding requests cleared, replies to any page asked for before this point
		// fail home_tasks.remove in OnSuccess and are dropped.
		home_tasks.clear();
		// A new list and a new adapter are made on each call, and later notifyDataSetChanged calls
		// reach the adapter set here.
		data = new ArrayList<HomeResult.Res>();
		adapter = new HomeViewPagerAdapter(this, data);
		mViewPager.setAdapter(adapter);
	}

	/** 数据获取 */
	private void getData() {
		initNewNum();
		// Badge counts are always fetched; the user info, collection counts and show count are
		// fetched only when a UID is stored.
		if (!AppInforUtil.getUID(mActivity).equals("")) {
			initUserInfor();
			initCollection();
			initShowNum();
		}
	}

	/** 开始动画 */
	private void doAnimation() {
		// Runs one frame per MSG_ANIMATE message: it advances the physics, then either ends the
		// animation at one of the two limits or moves the panel and schedules the next frame.
		if (mAnimating) {
			incrementAnimation();
			// Coming within one pixel of the panel's measured height counts as closed and snaps to
			// the collapsed position; a negative position snaps the panel fully open.
			if (mAnimationPosition >= content.getMeasuredHeight() - 1) {
				mAnimating = false;
				closeDrawer();
			} else if (mAnimationPosition < 0) {
				mAnimating = false;

				openDrawer();
			} else {
				moveHandle((int) mAnimationPosition);
				// Frames are 16 ms apart on the uptime clock that sendMessageAtTime uses, and each
				// one is scheduled from the previous planned time, not from the current time.
				mCurrentAnimationTime += ANIMATION_FRAME_DURATION;
				homeHandler.sendMessageAtTime(
						homeHandler.obtainMessage(MSG_ANIMATE),
						mCurrentAnimationTime);
			}
		}
	}

	/** 增长动画 */
	private void incrementAnimation() {
		// Integrates constant acceleration over the real time since the last frame: position gains
		// v·t + a·t²/2 and velocity gains a·t.
		long now = SystemClock.uptimeMillis();
		float t = (now - mAnimationLastTime) / 1000.0f;
		final float position = mAnimationPosition;
		final float v = mAnimatedVelocity;
		final float a = mAnimatedAcceleration;
		// Example: v = 200 px/s, a = 2000 px/s² and t = 0.016 s give a step of 3.2 + 0.256 = 3.456
		// px, and the new velocity is 232 px/s.
		mAnimationPosition = position + (v * t) + (0.5f * a * t * t);
		mAnimatedVelocity = a * t + v;
		mAnimationLastTime = now;
	}

	/** 收起主页内容 */
	private void closeDrawer() {
		// The user-panel help page opens only while the shared "userinfo" flag is set; this path
		// and animateClose both clear it, so it appears once.
		if (AppInforUtil.getFirstUse(mActivity, "userinfo")) {
			Intent intent = new Intent(mActivity, HelpActivity.class);
			intent.putExtra("position", 9);
			startActivity(intent);
			AppInforUtil.setFirstUse(mActivity, "userinfo", false);
		}
		// Moves the panel's top to its height minus mHandleHeight, leaving a strip as tall as the
		// title bar.
		moveHandle(COLLAPSED_FULL_CLOSED);
		mExpanded = false;
	}

	/** 展开主页内容 */
	private void openDrawer() {
		moveHandle(EXPANDED_FULL_OPEN);
		mExpanded = true;
		// Once the panel is open, the pager is refreshed and the SeekBar range is set to the last
		// list index.
		adapter.notifyDataSetChanged();
		mSeekbar.setMax(data.size() - 1);
	}

	/** 动画关闭 */
	public void animateClose(int position) {
		if (AppInforUtil.getFirstUse(mActivity, "userinfo")) {
			Intent intent = new Intent(mActivity, HelpActivity.class);
			intent.putExtra("position", 9);
			startActivity(intent);
			AppInforUtil.setFirstUse(mActivity, "userinfo", false);
		}
		// prepareTracking drops pending frames, and performFling then starts the run from the
		// given position, pushing down with mMaximumAcceleration as both velocity and
		// acceleration.
		prepareTracking(position);
		performFling(position, mMaximumAcceleration, true);
	}

	/** 动画打开 */
	public void animateOpen(int position) {
		// Starts from the given position with a negative (upward) velocity of
		// mMaximumAcceleration, so the panel accelerates toward the top.
		prepareTracking(position);
		performFling(position, -mMaximumAcceleration, true);
	}

	/** 跟踪预备 */
	private void prepareTracking(int position) {
		mTracking = true;
		mVelocityTracker = VelocityTracker.obtain();
		boolean opening = !mExpanded;
		// Opening from collapsed first places the panel at its height minus mHandleHeight and
		// resets the frame clock. The velocity and acceleration set here are then replaced by
		// performFling.
		if (opening) {
			mAnimatedAcceleration = mMaximumAcceleration;
			mAnimatedVelocity = mMaximumMajorVelocity;
			mAnimationPosition = content.getMeasuredHeight()
					- mHandleHeight;
			moveHandle((int) mAnimationPosition);
			mAnimating = true;
			homeHandler.removeMessages(MSG_ANIMATE);
			long now = SystemClock.uptimeMillis();
			mAnimationLastTime = now;
			mCurrentAnimationTime = now + ANIMATION_FRAME_DURATION;
			mAnimating = true;
		} else {
			if (mAnimating) {
				mAnimating = false;
				homeHandler.removeMessages(MSG_ANIMATE);
			}
			// When the panel is open, any running animation is stopped and the panel is only
			// placed at the requested position.
			moveHandle(position);
		}
	}

	/** 根据速度开始滑动动画 */
	private void performFling(int position, float velocity,
			boolean always) {
		// Picks the sign of the acceleration: positive moves the panel down toward closed,
		// negative moves it up toward open. A starting velocity against that direction is set to
		// zero, so the panel never first drifts the wrong way.
		mAnimationPosition = position;
		mAnimatedVelocity = velocity;
		if (mExpanded) {
			// When open, the panel closes if always is set, if the fling is faster downward than
			// mMaximumMajorVelocity, or if its top is more than mHandleHeight down and the fling
			// is not fast upward; otherwise it goes back up.
			if (always
					|| (velocity > mMaximumMajorVelocity || (position > mHandleHeight
							+ 0
							&& velocity > -mMaximumMajorVelocity))) {
				mAnimatedAcceleration = mMaximumAcceleration;
				if (velocity < 0) {
					mAnimatedVelocity = 0;
				}
			} else {
				mAnimatedAcceleration = -mMaximumAcceleration;
				if (velocity > 0) {
					mAnimatedVelocity = 0;
				}
			}
		} else {
			// When collapsed, always forces the upward branch. Otherwise a fast downward fling, or
			// a position past half the panel height without a fast upward fling, keeps it closing.
			// Example: height 800, position 500 and velocity 0 give 500 > 400, so the acceleration
			// stays positive.
			if (!always
					&& (velocity > mMaximumMajorVelocity || (position > content
							.getMeasuredHeight() / 2 && velocity > -mMaximumMajorVelocity))) {
				mAnimatedAcceleration = mMaximumAcceleration;
				if (velocity < 0) {
					mAnimatedVelocity = 0;
				}
			} else {

				mAnimatedAcceleration = -mMaximumAcceleration;
				if (velocity > 0) {
					mAnimatedVelocity = 0;
				}
			}
		}
		// Any frame still pending is removed, and the first frame is queued one frame period
		// ahead, so only one animation loop runs.
		long now = SystemClock.uptimeMillis();
		mAnimationLastTime = now;
		mCurrentAnimationTime = now + ANIMATION_FRAME_DURATION;
		mAnimating = true;
		homeHandler.removeMessages(MSG_ANIMATE);
		homeHandler.sendMessageAtTime(
				homeHandler.obtainMessage(MSG_ANIMATE),
				mCurrentAnimationTime);
	}

	/** 滑动 */
	private void moveHandle(int position) {
		// Works only when content's layout params are AbsoluteLayout params; otherwise the cast
		// throws. The two sentinel cases offset the view at once and also set y, while other
		// positions only set y and take effect at the next layout.
		final View handle = content;
		android.widget.AbsoluteLayout.LayoutParams handle_params = (android.widget.AbsoluteLayout.LayoutParams) handle
				.getLayoutParams();
		// The sentinels are negative values far outside any real position, so a drag position
		// cannot equal them; fully open puts the top at 0.
		if (position == EXPANDED_FULL_OPEN) {
			handle.offsetTopAndBottom(-handle.getTop());
			handle_params.y = 0;
		} else if (position == COLLAPSED_FULL_CLOSED) {
			// Moves the top to the panel height minus mHandleHeight; for example, a height of 800
			// with a handle of 50 puts the top at 750.
			handle.offsetTopAndBottom((int) (handle.getBottom()
					- handle.getTop() - mHandleHeight
					- handle.getTop()));
			handle_params.y = handle.getTop();
		} else {
			final int top = handle.getTop();
			int deltaY = position - top;
			// Other positions are clamped to 0 .. height − mHandleHeight. Example: height 800,
			// handle 50, top 100 and position 900 give deltaY 800, which exceeds 650, so y becomes
			// 750; a position of −5 gives y 0.
			if (position < 0) {
				deltaY = 0 - top;
			} else if (deltaY > 0 + content.getBottom()
					- content.getTop() - mHandleHeight - top) {
				deltaY = ((int) (0 + content.getBottom() - content
						.getTop() - mHandleHeight - top));
			}
			handle_params.y = (handle.getTop() + deltaY);
		}
		handle.setLayoutParams(handle_params);
		handle.invalidate();
	}

	/** 收藏夹 */
	private void initCollection() {
		CollectionAsyncTask collectiontask = new CollectionAsyncTask(
				mActivity);
		collectiontask.setResultListener(this);
		collectiontask.execute("");
	}

	/** 获取主页数据 */
	private void initData() {
		HomeAsyncTask hometask = new HomeAsyncTask(mActivity);
		// Registering the task before it runs lets OnSuccess accept its reply; setData and
		// onRefresh clear the list, which disowns it.
		home_tasks.add(hometask);
		hometask.setResultListener(this);
		// Both arguments are strings: the page number and the only-video flag, 0 or 1.
		hometask.execute(cur_page + "",
				onlyvideo+"");
	}

	/** 获取新内容数量 */
	private void initNewNum() {
		HomeNewNumAsyncTask newnumtask = new HomeNewNumAsyncTask(mActivity);
		newnumtask.setResultListener(this);
		newnumtask.execute(AppInforUtil.getProvinceid(mActivity));
	}

	/** 取得UserInfor */
	private void initUserInfor() {
		UserinfoAsyncTask userinfo = new UserinfoAsyncTask(mActivity);
		userinfo.setResultListener(this);
		// Sends the last system notification id seen, which is the value NEW_NUM_RESULT stores.
		userinfo.execute(AppInforUtil.getNotify_max_time(mActivity));
	}

	@Override public void onBackPress() {
		// Back first reopens a collapsed panel; only when the panel is open does it clear needBack
		// and pass the press to the activity.
		if (!mExpanded) {
			animateOpen(content.getTop());
		} else {
			mActivity.needBack = false;
			mActivity.onBackPressed();
		}
	}

	/** 初始化控件 */
	protected void initView() {
		// Binds each view from the inflated layout and registers this fragment as the listener for
		// clicks, pull refresh, page, SeekBar and switch events; getView() must already return the
		// layout.
		main_title=(ImageView)getView().findViewById(R.id.main_title);
		content = (RelativeLayout) (getView()
				.findViewById(R.id.home_content));
		pulltorefreshView = (PullToRefreshViewPager) getView()
				.findViewById(R.id.main_pull_view);
		mViewPager = pulltorefreshView.getRefreshableView();
		activity_btn = (ImageView) (getView()
				.findViewById(R.id.main_activity));
		search_btn = (ImageView) (getView()
				.findViewById(R.id.main_search));
		map_num = (ImageView) getView().findViewById(
				R.id.main_menu_map_news);
		menu_num = (ImageView) getView().findViewById(
				R.id.main_menu_menu_video_news);
		show_num = (ImageView) getView().findViewById(
				R.id.main_menu_show_news);
		activity_num = (ImageView) getView().findViewById(
				R.id.main_activity_news);
		map = (RoundImageView) (getView().findViewById(R.id.main_menu_map));
		menu = (RoundImageView) (getView()
				.findViewById(R.id.main_menu_menu_video));
		show = (RoundImageView) (getView().findViewById(R.id.main_menu_show));
		headpic = (RoundImageView) (getView()
				.findViewById(R.id.userinfo_image));
		uname = (TextView) (getView().findViewById(R.id.userinfo_nickname));
		ulable = (TextView) (getView().findViewById(R.id.userinfo_label));
		seek_text = (TextView) (getView()
				.findViewById(R.id.main_seek_text));
		seek_pop_text = (TextView) (getView()
				.findViewById(R.id.main_seek_bar_pop_text));
		mSeekbar = (SeekBar) getView().findViewById(R.id.main_seekbar);
		onlyVideo_switch = (MySwitch) getView()
				.findViewById(R.id.main_switch_btn);
		daily_count = (TextView) getView().findViewById(
				R.id.userinfo_collection_daily);
		map_count = (TextView) getView().findViewById(
				R.id.userinfo_collection_map);
		master_menu_count = (TextView) getView().findViewById(
				R.id.userinfo_collection_master_menu);
		integral = (TextView) getView().findViewById(
				R.id.userinfo_activity_integral);
		notify_news = (TextView) getView().findViewById(
				R.id.userinfo_notification_notice);
		first_time = (TextView) getView().findViewById(
				R.id.main_first_time_text);
		last_time = (TextView) getView().findViewById(
				R.id.main_last_time_text);
		home_refresh = (ImageView) getView().findViewById(
				R.id.main_refresh_btn);
		userinfo_setting = (RelativeLayout) getView().findViewById(
				R.id.userinfo_setting);
		userinfo_announcement = (RelativeLayout) getView().findViewById(
				R.id.userinfo_notification);
		userinfo_base = (RelativeLayout) getView().findViewById(
				R.id.userinfo_base_info_layout);
		daily_collection = (LinearLayout) getView().findViewById(
				R.id.userinfo_collection_daily_item);
		userinfo_collection = (RelativeLayout) getView().findViewById(
				R.id.userinfo_collection_layout);
		collection_arror = (ImageView) (getView()
				.findViewById(R.id.userinfo_collection_arror));
		userinfo_divider = (ImageView) (getView()
				.findViewById(R.id.userinfo_divider));
		userinfo_collection_item_layout = (LinearLayout) getView()
				.findViewById(R.id.userinfo_collection_item_layout);
		map_collection = (LinearLayout) getView().findViewById(
				R.id.userinfo_collection_map_item);
		master_menu_collection = (LinearLayout) getView().findViewById(
				R.id.userinfo_collection_master_menu_item);
		userinfo_share = (RelativeLayout) getView().findViewById(
				R.id.userinfo_share_layout);
		vip=(ImageView)getView().findViewById(R.id.userinfo_vip);
		map.setRoundpix(20);
		show.setRoundpix(20);
		headpic.setRoundpix((int) (TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 33.5f,
				getResources().getDisplayMetrics())));
		// When SCREEN_WIDTH is 480, the page number used as the SeekBar thumb gets smaller text
		// and 8 dp of side padding.
		if (MainApplication.SCREEN_WIDTH == 480) {
			seek_text.setTextSize(15);
			seek_text.setPadding(
					(int) (TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 8,
							getResources().getDisplayMetrics())),
					0,
					(int) (TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 8,
							getResources().getDisplayMetrics())), 0);
		}
		map.RoundLeftDown(true);
		show.RoundRightDown(true);
		headpic.RoundLeftDown(true);
		headpic.RoundLeftUp(true);
		headpic.RoundRightDown(true);
		headpic.RoundRightUp(true);
		userinfo_collection.setOnClickListener(this);
		userinfo_base.setOnClickListener(this);
		onlyVideo_switch.setOnCheckedChangeListener(this);
		pulltorefreshView.setOnRefreshListener(this);
		mViewPager.setOnPageChangeListener(this);
		activity_btn.setOnClickListener(this);
		search_btn.setOnClickListener(this);
		map.setOnClickListener(this);
		menu.setOnClickListener(this);
		show.setOnClickListener(this);
		userinfo_setting.setOnClickListener(this);
		userinfo_announcement.setOnClickListener(this);
		daily_collection.setOnClickListener(this);
		map_collection.setOnClickListener(this);
		master_menu_collection.setOnClickListener(this);
		userinfo_share.setOnClickListener(this);
		home_refresh.setOnClickListener(this);
		main_title.setOnClickListener(this);

		// Physics limits are scaled from dp to pixels and rounded; at density 2.0 the acceleration
		// becomes 4000 and the major velocity 400.
		final float density = getResources().getDisplayMetrics().density;
		mMaximumTapVelocity = (int) (MAXIMUM_TAP_VELOCITY * density + 0.5f);
		mMaximumMinorVelocity = (int) (MAXIMUM_MINOR_VELOCITY * density + 0.5f);
		mMaximumMajorVelocity = (int) (MAXIMUM_MAJOR_VELOCITY * density + 0.5f);
		mMaximumAcceleration = (int) (MAXIMUM_ACCELERATION * density + 0.5f);

		// The strip left showing by a collapsed panel is as tall as the title bar.
		mHandleHeight = getResources().getDimension(
				R.dimen.main_titlebar_height);
		mSeekbar.setOnSeekBarChangeListener(this);
		// The pre-draw listener turns seek_text, which shows progress + 1, into the thumb bitmap
		// whenever changeSeekbar is set.
		seek_text.setDrawingCacheEnabled(true);
		seek_text.setText((mSeekbar.getProgress() + 1) + "");
		seek_text.getViewTreeObserver().addOnPreDrawListener(this);
	}

	@Override public void onHide() {
	}

	@Override public void onShow() {
		// When MainApplication.needRefrshMain is set, the user views are reset to their logged-out
		// defaults and data is reloaded; the flag is cleared only after getData has been started.
		mActivity.setTitlebar(false);
		mActivity.needBack = true;
		if (MainApplication.needRefrshMain) {
			vip.setVisibility(View.GONE);
			uname.setText(R.string.userinfo_login);
			ulable.setText("");
			show_num.setVisibility(View.GONE);
			MainApplication.SHOW_NUM = -1;
			ulable.setVisibility(View.GONE);
			headpic.setImageResource(R.drawable.default_headpic);
			daily_count.setText(R.string.main_userinfo_zeor);
			map_count.setText(R.string.main_userinfo_zeor);
			master_menu_count.setText(R.string.main_userinfo_zeor);
			notify_news.setVisibility(View.GONE);
			getData();
			MainApplication.needRefrshMain = false;
		}
	}

	@Override public void onResume() {
		mActivity.setTitlebar(false);
		mActivity.needBack = true;
		// Any exception while refreshing the pager is printed and resume goes on, so the analytics
		// calls and super.onResume still run.
		try {
			if (data != null && data.size() > 0) {
				data.get(0);
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// ---------友盟数据统计------------
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		// Analytics page timing starts here and ends in onPause.
		MobclickAgent.onResume(mActivity);
		super.onResume();
	}

	@Override public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(mActivity);
	}

	@Override public void OnSuccess(BaseAsyncTask task, String result) {
		if (task instanceof UserinfoAsyncTask) {
			UserinfoResult userinforesult = mActivity.gson.fromJson(
					result, UserinfoResult.class);
			// A null from CheckResultCode means the code was accepted. Any other code goes to
			// mHandler as what ERROR_MESSAGE with the code in arg2. The same pattern repeats for every task
			// below.
			if (MainApplication.CheckResultCode(mActivity,
					userinforesult.code) == null) {
				// The user fields are saved through AppInforUtil, and the handler later reads them
				// back from there rather than from the message.
				AppInforUtil.setUname(mActivity,
						userinforesult.res.uname);
				AppInforUtil.setUlabel(mActivity,
						userinforesult.res.introduction);
				AppInforUtil.setImg_url(mActivity,
						userinforesult.res.img_url);
				Message msg = homeHandler.obtainMessage();
				msg.what = USERINFO_RESULT;
				msg.obj = userinforesult;
				homeHandler.sendMessage(msg);
			} else {
				Message msg = mHandler.obtainMessage();
				msg.arg2 = userinforesult.code;
				msg.what = ERROR_MESSAGE;
				mHandler.sendMessage(msg);
			}
		} else if (task instanceof ShowNumAsyncTask) {
			ShowNumResult shownumresult = mActivity.gson.fromJson(result,
					ShowNumResult.class);
			if (MainApplication.CheckResultCode(mActivity,shownumresult.code) == null) {
				Message msg = homeHandler.obtainMessage();
				msg.what = SHOWNUM_RESULT;
				msg.arg1 = shownumresult.res.shownum;
				homeHandler.sendMessage(msg);
			} else {
				Message msg = mHandler.obtainMessage();
				msg.arg2 = shownumresult.code;
				msg.what = ERROR_MESSAGE;
				mHandler.sendMessage(msg);
			}
		} else if (task instanceof HomeAsyncTask && home_tasks.remove(task)) {
			HomeResult homeresult = mActivity.gson.fromJson(result,
					HomeResult.class);
			if (MainApplication.CheckResultCode(mActivity,
					homeresult.code) == null) {
				Message msg = homeHandler.obtainMessage();
				msg.what = HOME_DATA_RESULT;
				msg.obj = homeresult;
				homeHandler.sendMessage(msg);
			} else {
				// The pull stops, and the page that failed is asked for again next time.
				pulltorefreshView.onRefreshComplete();
				cur_page--;
				Message msg = mHandler.obtainMessage();
				msg.arg2 = homeresult.code;
				msg.what = ERROR_MESSAGE;
				mHandler.sendMessage(msg);
			}
		} else if (task instanceof HomeNewNumAsyncTask) {
			HomeNewNumResult new_num_result = mActivity.gson.fromJson(
					result, HomeNewNumResult.class);
			if (MainApplication.CheckResultCode(mActivity,
					new_num_result.code) == null) {
				// Entries with any other cid are skipped.
				for (int i = 0; i < new_num_result.res.length; i++) {
					switch (new_num_result.res[i].cid) {
					case 15:
						this.Map = new_num_result.res[i];
						break;
					case 14:
						this.Menu = new_num_result.res[i];
						break;
					case 3:
						this.Show = new_num_result.res[i];
						break;
					case 13:
						this.Activity = new_num_result.res[i];
						break;
					}
				}
				Message msg = homeHandler.obtainMessage();
				msg.what = NEW_NUM_RESULT;
				msg.obj = new_num_result;
				homeHandler.sendMessage(msg);
			} else {
				Message msg = mHandler.obtainMessage();
				msg.arg2 = new_num_result.code;
				msg.what = ERROR_MESSAGE;
				mHandler.sendMessage(msg);
			}
		} else if (task instanceof CollectionAsyncTask) {
			CollectionResult collectionresult = mActivity.gson.fromJson(
					result, CollectionResult.class);
			if (MainApplication.CheckResultCode(mActivity,
					collectionresult.code) == null) {
				Message msg = homeHandler.obtainMessage();
				msg.what = COLLECTION_RESULT;
				msg.obj = collectionresult;
				homeHandler.sendMessage(msg);
			} else {
				Message msg = mHandler.obtainMessage();
				msg.arg2 = collectionresult.code;
				msg.what = ERROR_MESSAGE;
				mHandler.sendMessage(msg);
			}
		}
	}

	// Takes no action for a failed task.
	@Override public void OnFailed(BaseAsyncTask task, String result) {
	}

	@Override public void imageLoaded(Bitmap data, String imageUrl) {
		// Matches the URL against the tag set on each picture view before loading, so a late image
		// lands only in the view that still wants it; a null bitmap puts in the default picture
		// instead.
		if (data != null && imageUrl.equals(headpic.getTag())) {
			headpic.setImageBitmap(data);
		} else if (data != null && imageUrl.equals(map.getTag())) {
			map.setImageBitmap(data);
		} else if (data != null && imageUrl.equals(menu.getTag())) {
			menu.setImageBitmap(data);
		} else if (data != null && imageUrl.equals(show.getTag())) {
			show.setImageBitmap(data);
		} else if (data == null && imageUrl.equals(headpic.getTag())) {
			headpic.setImageResource(R.drawable.default_headpic);
		} else if (data == null && imageUrl.equals(map.getTag())) {
			map.setImageResource(R.drawable.default_image);
		} else if (data == null && imageUrl.equals(menu.getTag())) {
			menu.setImageResource(R.drawable.default_image);
		} else if (data == null && imageUrl.equals(show.getTag())) {
			show.setImageResource(R.drawable.default_image);
		}
	}

	@Override public void imageLoaded(Bitmap data, int position) {
	}

	@Override public void onClick(View v) {
		// Each tap that opens another screen hides the related new-content badge, where there is
		// one, and sets needBack.
		if (v == activity_btn) {
			// The activity, search and title buttons first reopen a collapsed panel instead of
			// acting.
			if (mExpanded) {
				activity_num.setVisibility(View.GONE);
				mActivity.change_fragment(MainApplication
						.getFragmentEntity(ActivityListFragment.class
								.getName()), false, false, false,
						true, 0, 0);
			} else {
				animateOpen(content.getTop());
			}
			mActivity.needBack = true;
		} else if (v == map) {
			map_num.setVisibility(View.GONE);
			mActivity.change_fragment(
					new FragmentEntity(MapListFragment.class.getName(),
							new MapListFragment()), false, false,
					false, true, 0, 0);
			mActivity.needBack = true;
		} else if (v == menu) {
			menu_num.setVisibility(View.GONE);
			mActivity.change_fragment(MainApplication
					.getFragmentEntity(MasterMenuFragment.class
							.getName()), false, false, false, true,
					0, 0);
			mActivity.needBack = true;
		} else if (v == show) {
			show_num.setVisibility(View.GONE);
			mActivity.change_fragment(MainApplication
					.getFragmentEntity(ShowListFragment.class.getName()),
					false, false, false, true, 0, 0);
			mActivity.needBack = true;
		} else if (v == userinfo_setting) {
			mActivity.change_fragment(MainApplication
					.getFragmentEntity(SettingFragment.class.getName()),
					false, false, false, true, 0, 0);
			mActivity.needBack = true;
		} else if (v == userinfo_announcement) {
			mActivity.change_fragment(MainApplication
					.getFragmentEntity(AnnouncementFragment.class
							.getName()), false, false, false, true,
					0, 0);
			mActivity.needBack = true;
			notify_news.setVisibility(View.INVISIBLE);
		} else if (v == search_btn) {
			if (mExpanded) {
				mActivity.change_fragment(MainApplication
						.getFragmentEntity(SearchFragment.class
								.getName()), false, false, false,
						true, 0, 0);
				mActivity.needBack = true;
			} else {
				animateOpen(content.getTop());
			}
		} else if (v == userinfo_base) {
			// The user row and the favourites rows need a stored UID; without one needLogin runs.
			if (TextUtils.isEmpty(AppInforUtil.getUID(mActivity))) {
				needLogin();
			} else {
				mActivity.tempBundle = null;
				mActivity.change_fragment(new FragmentEntity(
						UserinfoFragment.class.getName(),
						new UserinfoFragment()), false, false, false,
						true, 0, 0);
				mActivity.needBack = true;
			}
		} else if (v == daily_collection
				|| v == daily_count) {
			if (TextUtils.isEmpty(AppInforUtil.getUID(mActivity))) {
				needLogin();
			} else {
				// The favourites screen takes its type from tempBundle: 1, 2 and 3 for the three
				// collection rows.
				Bundle b = new Bundle();
				b.putInt("type", 1);
				mActivity.tempBundle = b;
				mActivity.change_fragment(MainApplication
						.getFragmentEntity(FavoritesFragment.class
								.getName()), false, false, false,
						true, 0, 0);
				mActivity.needBack = true;
			}
		} else if (v == map_collection
				|| v == map_count) {
			if (TextUtils.isEmpty(AppInforUtil.getUID(mActivity))) {
				needLogin();
			} else {
				Bundle b = new Bundle();
				b.putInt("type", 2);
				mActivity.tempBundle = b;
				mActivity.change_fragment(MainApplication
						.getFragmentEntity(FavoritesFragment.class
								.getName()), false, false, false,
						true, 0, 0);
				mActivity.needBack = true;
			}
		} else if (v == master_menu_collection
				|| v == master_menu_count) {
			if (TextUtils.isEmpty(AppInforUtil.getUID(mActivity))) {
				needLogin();
			} else {
				Bundle b = new Bundle();
				b.putInt("type", 3);
				mActivity.tempBundle = b;
				mActivity.change_fragment(MainApplication
						.getFragmentEntity(FavoritesFragment.class
								.getName()), false, false, false,
						true, 0, 0);
				mActivity.needBack = true;
			}
		} else if (v == userinfo_share) {
			mActivity.change_fragment(MainApplication
					.getFragmentEntity(UserinfoShareFragment.class
							.getName()), false, false, false, true,
					0, 0);
			mActivity.needBack = true;
		} else if (v == home_refresh) {
			// Taps are throttled: after a refresh, can_refresh stays false until REFRESH_HOME
			// arrives 3000 ms later, and taps in that window do nothing. The list is rebuilt from
			// page 1, and badges and user data are fetched again.
			if (can_refresh) {
				cur_page = 1;
				isRestAdapter = true;
				setData();
				initData();
				getData();
				can_refresh = false;
				homeHandler.sendEmptyMessageDelayed(REFRESH_HOME, 3000);
			}
		} else if (v == main_title) {
			if (mExpanded) {
				mViewPager.setCurrentItem(0);
			} else {
				animateOpen(content.getTop());
			}
		} else if (v == userinfo_collection) {
			// The collection header toggles its item rows, its divider and its arrow image
			// together.
			if (userinfo_collection_item_layout
					.getVisibility() == View.GONE) {
				collection_arror
						.setBackgroundResource(R.drawable.collection_open);
				userinfo_collection_item_layout
						.setVisibility(View.VISIBLE);
				userinfo_divider.setVisibility(View.VISIBLE);
			} else {
				collection_arror
						.setBackgroundResource(R.drawable.collection_close);
				userinfo_collection_item_layout
						.setVisibility(View.GONE);
				userinfo_divider.setVisibility(View.GONE);
			}
		}
	}

	@Override public void onRefresh(PullToRefreshBase<ViewPager> refreshView) {
		// Unlike setData, this empties the existing list in place, so the adapter already attached
		// stays in use, and then asks for page 1.
		home_tasks.clear();
		data.clear();
		adapter.notifyDataSetChanged();
		cur_page = 1;
		isRestAdapter = true;
		initData();
	}

	@Override public void onPageScrollStateChanged(int state) {
	}

	@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override public void onPageSelected(int position) {
		// Showing the last loaded entry asks for the next page, which is appended without
		// resetting the SeekBar. Example: with 10 entries from page 1, selecting index 9 requests
		// page 2.
		if (position == data.size() - 1) {
			cur_page++;
			isRestAdapter = false;
			initData();
		}
		Message msg = homeHandler.obtainMessage();
		msg.arg1 = position;
		msg.what = CHANGE_PROGRESS;
		// The SeekBar follows the pager 400 ms later through CHANGE_PROGRESS.
		homeHandler.sendMessageDelayed(msg, 400);
	}

	@Override public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Marks the thumb for rebuilding at the next pre-draw, because its picture is the
		// page-number text.
		changeSeekbar = true;
		seek_text.setText((progress + 1) + "");
		seek_pop_text.setText((progress + 1) + "");
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) seek_pop_text
				.getLayoutParams();
		// The pop label sits over the thumb: the SeekBar's left edge plus the thumb's left bound
		// (COMPLEX_UNIT_PX returns the value unchanged), plus PopTextOffset except at the last
		// index, with a bottom margin of −10 dp.
		if (progress == data.size() - 1) {
			params.setMargins(
					mSeekbar.getLeft() + (int) TypedValue
							.applyDimension(
									TypedValue.COMPLEX_UNIT_PX,
									seek_thumb.getBounds().left,
									getResources()
											.getDisplayMetrics()),
					0,
					0,
					(int) (TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, -10,
							getResources().getDisplayMetrics())));
		} else {
			params.setMargins(
					mSeekbar.getLeft() + PopTextOffset + (int) TypedValue
							.applyDimension(
									TypedValue.COMPLEX_UNIT_PX,
									seek_thumb.getBounds().left,
									getResources()
											.getDisplayMetrics()),
					0,
					0,
					(int) (TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, -10,
							getResources().getDisplayMetrics())));
		}
		// Kept so the next touch can place the label where it last was.
		last_pop_text_margin = params.leftMargin;
		seek_pop_text.setLayoutParams(params);
	}

	@Override public void onStartTrackingTouch(SeekBar seekBar) {
		// −1 means no progress change has placed the label yet, so it starts at the SeekBar's left
		// edge.
		if (last_pop_text_margin == -1) {
			((RelativeLayout.LayoutParams) seek_pop_text
					.getLayoutParams())
					.setMargins(
							mSeekbar.getLeft(),
							0,
							0,
							(int) (TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, -10,
									getResources()
											.getDisplayMetrics())));
		} else {
			((RelativeLayout.LayoutParams) seek_pop_text
					.getLayoutParams())
					.setMargins(
							last_pop_text_margin,
							0,
							0,
							(int) (TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, -10,
									getResources()
											.getDisplayMetrics())));
		}
		seek_pop_text.setVisibility(View.VISIBLE);
	}

	@Override public void onStopTrackingTouch(SeekBar seekBar) {
		seek_pop_text.setVisibility(View.GONE);
		// The adapter is given the jump target before the pager scrolls there smoothly.
		adapter.isSkip_Position = true;
		adapter.skip_position = seekBar.getProgress();
		mViewPager.setCurrentItem(seekBar.getProgress(), true);
	}

	@Override public boolean onPreDraw() {
		// Rebuilds the thumb from seek_text's drawing cache only when flagged, once per change
		// rather than on every draw.
		if (changeSeekbar) {
			seek_text.setDrawingCacheEnabled(true);
			seek_text.buildDrawingCache();
			seek_thumb = new BitmapDrawable(
					seek_text.getDrawingCache());
			mSeekbar.setThumb(seek_thumb);
			changeSeekbar = false;
		}
		// Returning true lets the current draw pass go on.
		return true;
	}

	@Override public void delete_show() {
	}

	@Override public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		// setData comes first, so replies to requests made under the old setting are dropped; the
		// list then restarts at page 1 with the new flag.
		setData();
		cur_page = 1;
		isRestAdapter = true;
		if(isChecked){
			onlyvideo=1;
		}else{
			onlyvideo=0;
		}
		initData();
	}

	// Message codes that homeHandler switches on; each value is distinct.
	private final int USERINFO_RESULT = 100;

	private final int COLLECTION_RESULT = 105;

	private final int HOME_DATA_RESULT = 102;

	private final int NEW_NUM_RESULT = 103;

	private final int MSG_ANIMATE = 1001;

	private final int CHANGE_PROGRESS = 104;

	private final int REFRESH_HOME = 106;

	private final String MAP_CATEGORY = "map";

	private final String MENU_CATEGORY = "menu";

	private final String ACTIVITY_CATEGORY = "activity";

	// Sentinel positions for moveHandle; both are negative, so no clamped drag position can equal
	// them.
	private static final int EXPANDED_FULL_OPEN = -10001;

	private static final int COLLAPSED_FULL_CLOSED = -10002;

	/** 按下后是否在探测中 */
	private boolean mTracking;

	// A Handler made with no Looper runs on the thread that created the fragment, so view updates
	// from task replies and animation frames happen there; each case handles one message code.
	private Handler homeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case USERINFO_RESULT:
				UserinfoResult userinforesult = (UserinfoResult) msg.obj;
				if (userinforesult != null) {
					// The values come from what OnSuccess stored, not from the message; the label
					// is hidden when it is empty.
					uname.setText(AppInforUtil.getUname(mActivity));
					if (AppInforUtil.getUlabel(mActivity).length() > 0) {
						ulable.setText(AppInforUtil
								.getUlabel(mActivity));
						ulable.setVisibility(View.VISIBLE);
					} else {
						ulable.setVisibility(View.GONE);
					}
					Bitmap bmp;
					// Image values that already start with "http:" are used as they are, and
					// others are joined to the image host. The tag is set first so imageLoaded can
					// match a late bitmap.
					if (AppInforUtil.getImg_url(mActivity)
							.startsWith("http:")) {
						headpic.setTag(AppInforUtil
								.getImg_url(mActivity));
						bmp = imageLoader.loadDrawable(mActivity,
								AppInforUtil
										.getImg_url(mActivity),
								HomeFragment.this);
					} else {
						headpic.setTag("http://images.example/"
								+ AppInforUtil
										.getImg_url(mActivity));
						bmp = imageLoader.loadDrawable(mActivity,
								"http://images.example/"
										+ AppInforUtil
												.getImg_url(mActivity),
								HomeFragment.this);
					}
					// A bitmap returned at once is shown; otherwise the default picture stays
					// until imageLoaded supplies one.
					if (bmp != null) {
						headpic.setImageBitmap(bmp);
					} else {
						headpic.setImageResource(R.drawable.default_headpic);
					}
					// The credit is shown with its suffix unless it is null, empty or "0".
					if (userinforesult.res.credit != null
							&& !userinforesult.res.credit
									.equals("")
							&& !userinforesult.res.credit
									.equals("0")) {
						integral.setVisibility(View.VISIBLE);
						integral.setText(userinforesult.res.credit
								+ getString(R.string.userinfo_integral));
					} else {
						integral.setVisibility(View.GONE);
					}
					// approve 1 shows the VIP icon and 0, 2 and 3 hide it; any other value leaves
					// it as it was.
					switch (userinforesult.res.approve) {
					case 1:
						vip.setVisibility(View.VISIBLE);
						break;
					case 2:
					case 0:
					case 3:
						vip.setVisibility(View.GONE);
						break;
					}
				}
				break;
			case SHOWNUM_RESULT:
				// A zero count hides the show badge; the count is also kept in
				// MainApplication.SHOW_NUM, which onShow resets to −1.
				if(msg.arg1==0){
					show_num.setVisibility(View.GONE);
				}else{
					show_num.setVisibility(View.VISIBLE);
				}
				MainApplication.SHOW_NUM=msg.arg1;
				break;
			case HOME_DATA_RESULT:
				// Ends the pull indicator for both a pull and a page append.
				pulltorefreshView.onRefreshComplete();
				HomeResult result = (HomeResult) msg.obj;
				if (result != null) {
					// Only the first page of a new list resets the SeekBar; isRestAdapter is
					// cleared after the append, so later pages keep the position.
					if (isRestAdapter) {
						mSeekbar.setProgress(0);
					}
					for (int i = 0; i < result.res.length; i++) {
						data.add(result.res[i]);
					}
					// The time labels span the first and last loaded entries, so they widen as
					// more pages are appended. An empty list leaves them as they are.
					if (data.size() > 0) {
						first_time.setText(TimeUtil.dateDiff(mActivity,
								data.get(0).releasedate, 1));
						last_time.setText(TimeUtil.dateDiff(mActivity,
								data.get(data.size() - 1).releasedate, 1));
					}
					adapter.notifyDataSetChanged();
					// Progress values are list indices: 20 entries give a max of 19, and the thumb
					// shows 1 to 20.
					mSeekbar.setMax(data.size() - 1);
					isRestAdapter = false;
				}
				break;
			case NEW_NUM_RESULT:
				HomeNewNumResult new_num_result = (HomeNewNumResult) msg.obj;
				if (new_num_result != null) {
					// A badge shows only when the id differs from the stored one, and the new id
					// is stored at once, so each new id lights the badge once. The three category
					// badges below follow the same rule with their own keys.
					if (new_num_result.sysnotifymaxsid != null
							&& !AppInforUtil.getNotify_max_time(
									mActivity).equals(
									new_num_result.sysnotifymaxsid)) {
						notify_news.setVisibility(View.VISIBLE);
						AppInforUtil.setNotify_max_time(mActivity,
								new_num_result.sysnotifymaxsid);
					} else {
						notify_news.setVisibility(View.GONE);
					}
				}
				if (Map.maxsid != null
						&& !AppInforUtil.getMaxId(mActivity,
								MAP_CATEGORY).equals(Map.maxsid)) {
					map_num.setVisibility(View.VISIBLE);
					AppInforUtil.setMaxId(mActivity, MAP_CATEGORY,
							Map.maxsid);
				} else {
					map_num.setVisibility(View.GONE);
				}
				if (Menu.maxsid != null
						&& !AppInforUtil.getMaxId(mActivity,
								MENU_CATEGORY).equals(Menu.maxsid)) {
					menu_num.setVisibility(View.VISIBLE);
					AppInforUtil.setMaxId(mActivity, MENU_CATEGORY,
							Menu.maxsid);
				} else {
					menu_num.setVisibility(View.GONE);
				}
				if (Activity.maxsid != null
						&& !AppInforUtil.getMaxId(mActivity,
								ACTIVITY_CATEGORY).equals(
								Activity.maxsid)) {
					activity_num.setVisibility(View.VISIBLE);
					AppInforUtil.setMaxId(mActivity,
							ACTIVITY_CATEGORY, Activity.maxsid);
				} else {
					activity_num.setVisibility(View.GONE);
				}
				// Each picture is tagged with its URL before loading so imageLoaded can match it;
				// when no bitmap comes back at once, the view is left as it is.
				map.setTag("http://images.example/" + Map.pic);
				Bitmap recommend_pic = imageLoader.loadDrawable(
						mActivity, "http://images.example/"
								+ Map.pic, HomeFragment.this);
				if (recommend_pic != null) {
					map.setImageBitmap(recommend_pic);
				}
				menu.setTag("http://images.example/" + Menu.pic);
				Bitmap menu_pic = imageLoader.loadDrawable(mActivity,
						"http://images.example/" + Menu.pic,
						HomeFragment.this);
				if (menu_pic != null) {
					menu.setImageBitmap(menu_pic);
				}
				show.setTag("http://images.example/" + Show.pic);
				Bitmap show_pic = imageLoader.loadDrawable(mActivity,
						"http://images.example/" + Show.pic,
						HomeFragment.this);
				if (show_pic != null) {
					show.setImageBitmap(show_pic);
				}
				break;
			case CHANGE_PROGRESS:
				// This delayed echo of onPageSelected changes the progress, which reaches
				// onProgressChanged when the value differs; that moves the label and rebuilds the
				// thumb.
				mSeekbar.setProgress(msg.arg1);
				break;
			case COLLECTION_RESULT:
				CollectionResult collectionresult = (CollectionResult) msg.obj;
				if (collectionresult != null) {
					for (int i = 0; i < collectionresult.res.length; i++) {
						switch (collectionresult.res[i].cid) {
						case 1:
							daily_count.setText(collectionresult.res[i].num
									+ "");
							// A zero count disables both the row and its number, so an empty
							// favourites list cannot be opened from here.
							if(collectionresult.res[i].num==0){
								daily_collection.setEnabled(false);
								daily_count.setEnabled(false);
							}else{
								daily_collection.setEnabled(true);
								daily_count.setEnabled(true);
							}
							break;
						case 15:
							map_count.setText(collectionresult.res[i].num
									+ "");
							if(collectionresult.res[i].num==0){
								map_count.setEnabled(false);
								map_collection.setEnabled(false);
							}else{
								map_count.setEnabled(true);
								map_collection.setEnabled(true);
							}
							break;
						case 14:
							master_menu_count
									.setText(collectionresult.res[i].num
											+ "");
							if(collectionresult.res[i].num==0){
								master_menu_collection.setEnabled(false);
								master_menu_count.setEnabled(false);
							}else{
								master_menu_collection.setEnabled(true);
								master_menu_count.setEnabled(true);
							}
							break;
						}
					}
				}
				break;
			case REFRESH_HOME:
				// Ends the 3000 ms refresh throttle.
				can_refresh = true;
				break;
			case MSG_ANIMATE:
				// One animation frame; while the animation runs, doAnimation queues the next.
				doAnimation();
				break;
			}
		};
	};
}
