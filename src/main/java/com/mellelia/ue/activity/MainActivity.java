/*
 * Hosts the app's screens as fragments in the single R.id.content container and swaps them through
 * show_fragment, change_fragment and remove_fragment. Those methods share the fm/ft pair and keep
 * cur_fragment and last_fragment pointing at the current and previous FragmentEntity. onCreate
 * records the screen metrics, wires the bottom "more" sheet and adds either the login or the start
 * fragment, depending on the "loginonly" extra. The dialogs from onCreateDialog act on whatever
 * cur_fragment holds when a button is pressed. Back presses close the sheet first, then defer to
 * the fragment, then exit on a second press within two seconds.
 */
package com.mellelia.ue.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.entity.FragmentEntity;
import com.mellelia.ue.entity.ShowListItemResult;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.fragment.main.HomeFragment;
import com.mellelia.ue.fragment.main.LoginFragment;
import com.mellelia.ue.fragment.main.StartFragment;
import com.mellelia.ue.fragment.show.ShowCommentFragment;
import com.mellelia.ue.fragment.show.ShowListFragment;
import com.mellelia.ue.fragment.show.ShowMessageFragment;
import com.mellelia.ue.fragment.userinfo.FavoritesFragment;
import com.mellelia.ue.fragment.userinfo.SettingFragment;
import com.mellelia.ue.util.AppInforUtil;
import com.mellelia.ue.util.ImageLoader;
import com.mellelia.ue.util.UMSocialServiceShare;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.utils.OauthHelper;
import com.umeng.update.UmengUpdateAgent;

import java.text.DecimalFormat;

/**
 * Suppresses the lint warning raised by the anonymous Handler subclass stored in mainHandler.
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends BaseActivity implements View.OnClickListener, ImageLoader.ImageCallBack {

	/**
	 * Used only by the share action, with this activity as callback, so imageLoaded fires once a
	 * bitmap that was not ready arrives.
	 */
	private ImageLoader loader;

	/**
	 * Set to the outgoing cur_fragment by show_fragment and change_fragment just before
	 * cur_fragment is overwritten; initView(FragmentEntity) leaves it unchanged.
	 */
	public FragmentEntity last_fragment;
	public FragmentEntity cur_fragment;
	private FragmentManager fm;
	/**
	 * Each navigation method begins a fresh transaction here and commits it with
	 * commitAllowingStateLoss, so the value is meaningful only within one call.
	 */
	private FragmentTransaction ft;

	/**
	 * Stays null until setOnNoHideFragmentListener is called; show_noHideFragment checks for that.
	 */
	private ShowFragment_NoHide noHide_listener;

	/**
	 * Ids handled by onCreateDialog's switch; any other id falls to the default case and yields a
	 * dialog with no title, message or buttons.
	 */
	public static final int DELETE_COMMENT_DIALOG = 3;
	public static final int DELETE_COLLECTION_DIALLOG = 4;
	public static final int GPS_SEARCHING_DIALOG = 5;
	public static final int CLEARE_MEMORY_DIALOG = 6;
	public static final int CLEARE_ALL_SHOW_MESSAGE = 7;
	public static final int USERINFO_LOGOUT_DIALOG = 1;
	public static final int GPS_DIALOG = 2;

	/**
	 * When true, onBackPressed hands the press to the current fragment's onBackPress instead of
	 * the exit logic; the clear-messages dialog sets it.
	 */
	public boolean needBack = false;
	public Bundle tempBundle;

	/**
	 * Field initializers run at construction, before onCreate refreshes SCREEN_WIDTH, so these
	 * take whatever width the application held at that moment.
	 */
	protected int outputX = MainApplication.SCREEN_WIDTH;
	protected int outputY = MainApplication.SCREEN_WIDTH;
	protected int aspectX = 1;
	protected int aspectY = 1;
	protected boolean return_data = false;
	protected boolean scale = true;
	protected boolean faceDetection = true;
	protected boolean circleCrop = false;

	// Dialog
	public RelativeLayout more_layout;
	public TextView more_cancel;
	public RelativeLayout delete;
	public RelativeLayout share;
	public RelativeLayout report;
	/**
	 * Post the more sheet acts on; onClick dereferences it for sharing, so it must be set before
	 * the share row can be tapped.
	 */
	public ShowListItemResult.Res show_res;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitlebar(false);
		setContentView(R.layout.main);

		loader = new ImageLoader();

		UmengUpdateAgent.update(this);

		// Stored globally before CalculationScreenSize, which divides height by width.
		MainApplication.SCREEN_HIGHT = this.getResources()
				.getDisplayMetrics().heightPixels;
		MainApplication.SCREEN_WIDTH = this.getResources()
				.getDisplayMetrics().widthPixels;
		
		// Must run before any back press or sheet call, since those dereference more_layout and
		// the row views.
		initView();

		// fm has to be assigned before initView(FragmentEntity) below begins a transaction on it.
		fm = getSupportFragmentManager();
		fm.addOnBackStackChangedListener(this);

		isloginOnly = getIntent().getBooleanExtra("loginonly", false);

		// A second non-login launch finishes itself while isStart is already set; execution still
		// continues below and adds a fragment to the finishing activity.
		if (MainApplication.isStart && !isloginOnly) {
			finish();
		} else {
			MainApplication.isStart = true;
		}
		if (isloginOnly) {
			initView(MainApplication
					.getFragmentEntity(LoginFragment.class.getName()));
		} else {
			initView(MainApplication
					.getFragmentEntity(StartFragment.class.getName()));
		}

		CalculationScreenSize();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restored state reaches HomeFragment only when its entity is registered in the
		// application, and before super restores the rest.
		if (MainApplication.getFragmentEntity(HomeFragment.class.getName()) != null) {
			HomeFragment home = (HomeFragment) MainApplication
					.getFragmentEntity(HomeFragment.class.getName())
					.getFragment();
			home.onRestoreInstanceState(savedInstanceState);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		more_layout = (RelativeLayout) findViewById(R.id.main_more_layout);
		more_cancel = (TextView) findViewById(R.id.cancel);
		delete = (RelativeLayout) findViewById(R.id.delete);
		share = (RelativeLayout) findViewById(R.id.share);
		report = (RelativeLayout) findViewById(R.id.report);

		more_cancel.setOnClickListener(this);
		delete.setOnClickListener(this);
		share.setOnClickListener(this);
		report.setOnClickListener(this);
		
	}

	/**
	 * Formats height/width to one decimal and maps it to a size label: 1920/1080 = 1.777… formats
	 * as "1.8" giving "1080x1920", and 800/480 = 1.666… formats as "1.7" giving "480x800". A ratio
	 * outside 1.5–1.8 leaves SCREEN_SIZE as it was.
	 */
	private void CalculationScreenSize() {
		float size = (float) MainApplication.SCREEN_HIGHT
				/ (float) MainApplication.SCREEN_WIDTH;
		DecimalFormat df = new DecimalFormat("#.0");

		if (df.format(size).equals("1.5")) {
			MainApplication.SCREEN_SIZE = "640x960";
		} else if (df.format(size).equals("1.6")) {
			MainApplication.SCREEN_SIZE = "800x1280";
		} else if (df.format(size).equals("1.7")) {
			MainApplication.SCREEN_SIZE = "480x800";
		} else if (df.format(size).equals("1.8")) {
			MainApplication.SCREEN_SIZE = "1080x1920";
		}
	}

	/**
	 * Adds the first fragment, tagged with its title, without hiding or removing anything and
	 * without a back-stack entry.
	 */
	private void initView(FragmentEntity fragment) {
		ft = fm.beginTransaction();
		cur_fragment = fragment;
		ft.add(R.id.content, cur_fragment.getFragment(),
				cur_fragment.getTitle());
		ft.commitAllowingStateLoss();
	}

	/**
	 * Re-shows a fragment already in the manager, found by its title tag, and removes the current
	 * one in the same transaction. Exceptions are printed rather than thrown.
	 */
	public void show_fragment(FragmentEntity fragment, int AnimatIn,
			int AnimatOut) {
		try {
			last_fragment = cur_fragment;
			ft = fm.beginTransaction();
			// Both ids must be non-zero to be used; a pair such as (someAnim, 0) falls back to the
			// left-in/right-out default, the reverse of change_fragment's default.
			if (AnimatIn != 0 && AnimatOut != 0) {
				ft.setCustomAnimations(AnimatIn, AnimatOut);
			} else {
				ft.setCustomAnimations(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
			BaseFragment f = (BaseFragment) fm.findFragmentByTag(fragment
					.getTitle());
			ft.show(f);
			ft.remove(cur_fragment.getFragment());
			cur_fragment = fragment;
			ft.commitAllowingStateLoss();
			hideinput();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each entity is removed from the container and from the global AllFragments map keyed by its
	 * title, all in one commit; cur_fragment is not updated.
	 */
	public void remove_fragment(FragmentEntity... fragments) {
		ft = fm.beginTransaction();
		for (FragmentEntity fragmentEntity : fragments) {
			ft.remove(fragmentEntity.getFragment());
			MainApplication.AllFragments.remove(fragmentEntity.getTitle());
		}
		ft.commitAllowingStateLoss();
	}

	/**
	 * Navigates to a fragment; a null argument raises IllegalArgumentException, which the catch
	 * below prints, and passing the current fragment does nothing. isReplace swaps the container
	 * contents; otherwise the target is added if needed and shown, with the current one optionally
	 * hidden. isRemove also removes the current fragment.
	 */
	public void change_fragment(FragmentEntity fragment, boolean addBackStack,
			boolean isReplace, boolean isRemove, boolean ishide, int AnimIn,
			int AnimOut) {
		try {
			if (fragment == null) {
				throw new IllegalArgumentException("Fragment Can not be NULL");
			} else if (fragment != cur_fragment) {
				ft = fm.beginTransaction();

				if (AnimIn != 0 && AnimOut != 0) {
					ft.setCustomAnimations(AnimIn, AnimOut);
				} else {
					ft.setCustomAnimations(R.anim.slide_right_in,
							R.anim.slide_left_out);
				}
				if (isReplace) {
					ft.replace(R.id.content, fragment.getFragment(),
							fragment.getTitle());
				} else {
					// Looks up by tag so that returning to a fragment already in the manager only
					// shows it instead of adding it a second time.
					if (fm.findFragmentByTag(fragment.getTitle()) == null) {
						ft.add(R.id.content, fragment.getFragment(),
								fragment.getTitle());
					}
					if (ishide) {
						ft.hide(cur_fragment.getFragment());
					}

					ft.show(fragment.getFragment());
				}

				if (isRemove) {
					ft.remove(cur_fragment.getFragment());
				}

				// The entry is named after the outgoing fragment and is skipped whenever that
				// fragment is being removed.
				if (addBackStack && !isRemove) {
					ft.addToBackStack(cur_fragment.getTitle());
				}

				last_fragment = cur_fragment;
				cur_fragment = fragment;
				ft.commitAllowingStateLoss();
				hideinput();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// In every case, the positive slot carries the cancel or keep-going label, and the
		// negative slot carries the action.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case USERINFO_LOGOUT_DIALOG:
			builder.setTitle(getString(R.string.logout));
			builder.setMessage(R.string.logout_message);
			builder.setPositiveButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});

			builder.setNegativeButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Social tokens are removed only when either login is still valid;
							// both are then removed and both check states reset to "1". The user
							// ids are cleared regardless.
							if (OauthHelper.isAuthenticatedAndTokenNotExpired(
									MainActivity.this, SHARE_MEDIA.TENCENT)
									|| OauthHelper
											.isAuthenticatedAndTokenNotExpired(
													MainActivity.this,
													SHARE_MEDIA.SINA)) {
								OauthHelper.remove(MainActivity.this,
										SHARE_MEDIA.SINA);
								OauthHelper.remove(MainActivity.this,
										SHARE_MEDIA.TENCENT);
								AppInforUtil.setWeiboCheckState(
										MainActivity.this, "weibo", "1");
								AppInforUtil.setWeiboCheckState(
										MainActivity.this, "qq", "1");
							}
							AppInforUtil.setUID(MainActivity.this, "");
							AppInforUtil.setUUID(MainActivity.this, "");
							AppInforUtil.setIsWeibo(MainActivity.this, false);

							MainApplication.needRefrshMain = true;

							// Goes through this activity's own back handling, so the sheet,
							// needBack and exit rules apply.
							onBackPressed();
						}
					});

			break;
		case CLEARE_ALL_SHOW_MESSAGE:
			builder.setTitle(R.string.clear_show_message_title);
			builder.setMessage(R.string.clear_show_message);
			builder.setPositiveButton(getString(R.string.keepgoing),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});

			builder.setNegativeButton(getString(R.string.back),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Acts only when the current fragment is the message screen: it
							// deletes the messages, flags a main refresh, returns to the show list
							// and routes later back presses to the fragment.
							if (cur_fragment.getFragment() instanceof ShowMessageFragment) {
								((ShowMessageFragment) cur_fragment
										.getFragment()).deleteMessage();
								
								MainApplication.needRefrshMain = true;
								
								show_fragment(
										MainApplication
												.getFragmentEntity(ShowListFragment.class
														.getName()), 0, 0);
								
								needBack = true;
							}
						}
					});
			break;
		case DELETE_COLLECTION_DIALLOG:
			builder.setTitle(getString(R.string.delete_collection_title));
			builder.setPositiveButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						// Cancel asks the favorites screen to reset its state.
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((FavoritesFragment) cur_fragment.getFragment())
									.reset();
						}
					});

			builder.setNegativeButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (cur_fragment.getFragment() instanceof FavoritesFragment) {
								((FavoritesFragment) cur_fragment
										.getFragment()).delete_collection();
							}
						}
					});
			break;
		case CLEARE_MEMORY_DIALOG:
			builder.setTitle(getString(R.string.clear_memory_title));
			builder.setPositiveButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});

			builder.setNegativeButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							if (cur_fragment.getFragment() instanceof SettingFragment) {
								((SettingFragment) cur_fragment.getFragment())
										.clear_memory();
							}
						}
					});
			break;
		case GPS_SEARCHING_DIALOG:
			builder.setTitle(getString(R.string.gps_searching_title));
			// A single confirm button that only closes the dialog.
			builder.setNegativeButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			break;
		case DELETE_COMMENT_DIALOG:
			builder.setTitle(getString(R.string.delete_comment_title));
			builder.setPositiveButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});

			builder.setNegativeButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (cur_fragment.getFragment() instanceof ShowCommentFragment) {
								((ShowCommentFragment) cur_fragment
										.getFragment()).deleteComment();
							}
						}
					});
			break;
		case GPS_DIALOG:
			builder.setTitle(getString(R.string.gps_not_enable));
			builder.setPositiveButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});

			builder.setNegativeButton(getString(R.string.goto_setting),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Opens location settings in a new task; if no activity handles that
							// action, it retries with the general settings screen and ignores a
							// second failure.
							Intent intent = new Intent();
							intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException ex) {
								intent.setAction(Settings.ACTION_SETTINGS);
								try {
									startActivity(intent);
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

	/**
	 * peekDecorView returns null before the window's decor exists, in which case nothing is
	 * hidden; otherwise the keyboard is closed using the decor's window token.
	 */
	public void hideinput() {
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * True for two seconds after a first exit-attempt back press; mainHandler clears it when the
	 * delayed message arrives.
	 */
	private boolean isExit = false;
	public boolean isloginOnly = false;

	/**
	 * Any message clears isExit; onBackPressed only sends what = 0 with a 2000 ms delay.
	 */
	private Handler mainHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			isExit = false;
		};
	};

	@Override
	public void onBackPressed() {
		System.gc();
		// Checks run in order: open sheet, needBack, login-only, first press, second press. A
		// press at t = 0 shows the toast; another before 2000 ms ends the process, and one after
		// counts as a first press again.
		if (more_layout.getVisibility() == View.VISIBLE) {
			more_layout.setVisibility(View.GONE);
		} else if (needBack) {
			cur_fragment.getFragment().onBackPress();
		} else if (isloginOnly) {
			this.finish();
			// Login-only launches finish with a custom exit animation instead of the two-press
			// exit.
			overridePendingTransition(R.anim.unanimation, R.anim.up_to_down);
		} else if (!isExit) {
			isExit = true;
			mToast.setText("再次点击返回按钮退出。").show();
			mainHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			// Resets the single-instance flag checked in onCreate.
			MainApplication.isStart = false;

			android.os.Process.killProcess(android.os.Process.myPid());
			android.os.Process.killProcess(android.os.Process.myTid());
			android.os.Process.killProcess(android.os.Process.myUid());
			super.onBackPressed();
		}
	}

	/**
	 * Does nothing unless a listener was registered.
	 */
	public void show_noHideFragment() {
		if (noHide_listener != null) {
			noHide_listener.isShowFragment();
		}
	}

	public interface ShowFragment_NoHide {
		public void isShowFragment();
	}

	public void setOnNoHideFragmentListener(ShowFragment_NoHide listener) {
		noHide_listener = listener;
	}

	public void showMoreLayout() {
		more_layout.setVisibility(View.VISIBLE);
	}

	public void dismissMoreLayout() {
		more_layout.setVisibility(View.GONE);
	}

	/**
	 * A disabled delete row is also hidden, so the sheet shows only usable actions.
	 */
	public void setDeleteEnablede(boolean enabled) {
		delete.setEnabled(enabled);
		if (enabled) {
			delete.setVisibility(View.VISIBLE);
		} else {
			delete.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {

		if (v == more_cancel) {

		} else if (v == delete) {
			// Deleting is delegated to whatever fragment is current.
			cur_fragment.getFragment().delete_show();

		} else if (v == report) {
			mToast.setText(R.string.report_success).show();
		} else if (v == share) {
			// Passed to the share service as the string "4".
			int category = 4;
			// When the image is not cached yet, imageLoaded() re-triggers the share
			Bitmap bmp = loader.loadDrawable(this, "http://images.example/" + show_res.pic,
					this);
			// Text is nickname + ":" + title + share URL. Past 140 characters, the title is cut so
			// the result is exactly 140, the 4 covering ":" and "...". Example: nickname 5, URL
			// 40, title 120 gives 166; the title becomes 140 - 40 - 5 - 4 = 91, and 5 + 1 + 91 + 3
			// + 40 = 140.
			String shareweibo = show_res.nickname + ":" + show_res.title
					+ MainApplication.getShareUrl("show", Integer.valueOf(show_res.id));
			if (shareweibo.length() > 140) {
				shareweibo = show_res.nickname
						+ ":"
						+ show_res.title.substring(
								0,
								140
										- MainApplication.getShareUrl("show", Integer.valueOf(show_res.id)).length()
										- show_res.nickname.length() - 4)
						+ "..."
						+ MainApplication.getShareUrl("show", Integer.valueOf(show_res.id));
			}
			// The share panel opens only with a bitmap in hand; the sheet is still dismissed below
			// either way.
			if (bmp != null) {
				UMSocialService service = UMSocialServiceShare
						.initialUM(this, bmp,
								MainApplication.getShareUrl("show", Integer.valueOf(show_res.id)), show_res.title, shareweibo,
								show_res.nickname, show_res.nickname, String.valueOf(category));
				service.openShare(this, false);
			}
		}
		dismissMoreLayout();
	}

	@Override
	public void imageLoaded(Bitmap data, String imageUrl) {
		if (data != null) {
			onClick(share);
		}
	}

	/**
	 * The position-based callback has no effect in this activity.
	 */
	@Override
	public void imageLoaded(Bitmap data, int position) {

	}
}
