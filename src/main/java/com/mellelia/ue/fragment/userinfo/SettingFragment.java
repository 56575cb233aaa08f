/*
 * Runs the settings screen: it shows the cache size and clears the cache, stores the Wi-Fi video
 * switch, hides the logout block when no user id is stored, and opens the about, feedback and
 * binding screens. onActivityCreated binds the views, creates the FileCache and measures the
 * cache. getSize sets the shared file field from the cache directory, and deleteDir reads that
 * field. Clearing and logout only ask MainActivity to show a dialog. clear_memory deletes the
 * cache entries, then measures again.
 */
package com.mellelia.ue.fragment.userinfo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellelia.ue.activity.MainActivity;
import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.fragment.main.HomeFragment;
import com.mellelia.ue.task.BaseAsyncTask;
import com.mellelia.ue.util.AppInforUtil;
import com.mellelia.ue.util.FileCache;
import com.mellelia.ue.widget.SwitchButton;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;

public class SettingFragment extends BaseFragment implements SwitchButton.OnChangeListener
{
	private TextView  titlebar_text, back_text, memory_size;
	private ImageView titlebar_back;
	private LinearLayout clear_memory, logout_layout;
	private RelativeLayout about, feedback, logout, binding;
	private FileCache cache;
	/**
	 * Cache directory root. Only getSize sets it, once, from cache.getCacheDir(). While it is
	 * null, deleteDir deletes nothing and returns true.
	 */
	private File file;
	private SwitchButton wifi_switch;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.setting, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The order matters: getSize writes into memory_size, which initView binds, and it reads
		// cache.getCacheDir(), so both must exist first.
		initView();
		cache = new FileCache();
		getSize();
	}
	
	@Override
    public void onResume() 
	{
        // The Umeng page start and end calls are paired across onResume and onPause, so each
        // visible stretch of this screen is counted as one page view.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(mActivity);
        super.onResume();
    }

	@Override
    public void onPause() 
	{
		super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(mActivity);
    }
	
	@Override
	public void onBackPress()
	{
		mActivity.show_fragment(MainApplication.getFragmentEntity(HomeFragment.class.getName()), 0, 0);
	}

	@Override
	public void OnSuccess(BaseAsyncTask task, String result)
	{
		
	}

	@Override
	public void OnFailed(BaseAsyncTask task, String result)
	{
		
	}
	
	/**
	 * Recounts after deleting so the label shows what is left. The success toast shows only when
	 * deleteDir removed every entry; otherwise its failure text stays.
	 */
	public void clear_memory()
	{
		boolean deleted = deleteDir();
		getSize();
		if (deleted)
			mActivity.mToast.setText(
				getString(R.string.setting_delete_dir_success))
				.show();
	}

	@Override
	public void onClick(View v)
	{
		// Views are matched by reference against the fields bound in initView. Each navigation
		// branch also sets needBack, so the activity routes the back key to the new screen.
		if (v == back_text)
		{
			onBackPress();
		}
		else if (v == clear_memory)
		{
			mActivity.showDialog(MainActivity.CLEARE_MEMORY_DIALOG);
		}
		else if (v == about)
		{
			mActivity.change_fragment(MainApplication.getFragmentEntity(UserinfoAboutFragment.class.getName()), false, false, false, true, 0, 0);
			mActivity.needBack = true;
		}
		else if(v == feedback)
		{
			mActivity.change_fragment(MainApplication.getFragmentEntity(UserinfoFeedBackFragment.class.getName()), false, false, false, true, 0, 0);
			mActivity.needBack = true;
		}
		else if(v == logout)
		{
			mActivity.showDialog(MainActivity.USERINFO_LOGOUT_DIALOG);
		}
		else if(binding == v)
		{
			// An empty or null stored user id counts as logged out, so needLogin is called instead
			// of opening the binding screen.
			if(TextUtils.isEmpty(AppInforUtil.getUID(mActivity)))
			{
				needLogin();
			}
			else
			{
				mActivity.change_fragment(MainApplication.getFragmentEntity(UserinfoBindingFragment.class.getName()), false, false, false, true, 0, 0);
				mActivity.needBack = true;
			}
		}
	}

	@Override
	protected void initView()
	{
		titlebar_text = (TextView) getView().findViewById(R.id.titlebar_text);
		titlebar_back = (ImageView) getView().findViewById(R.id.titlebar_leftslidebtn);
		back_text = (TextView) getView().findViewById(R.id.titlebar_leftslidetext);
		
		memory_size = (TextView) getView().findViewById(R.id.setting_memory_text);
		clear_memory = (LinearLayout) getView().findViewById(R.id.setting_clear_memory);
		about = (RelativeLayout) getView().findViewById(R.id.setting_about);
		feedback = (RelativeLayout) getView().findViewById(R.id.setting_feedback);
		logout = (RelativeLayout) getView().findViewById(R.id.setting_logout);
		binding = (RelativeLayout) getView().findViewById(R.id.setting_binding);
		logout_layout = (LinearLayout) getView().findViewById(R.id.setting_logout_layout);
		wifi_switch = (SwitchButton) getView().findViewById(R.id.setting_wifi_switch);
		
		titlebar_text.setText(R.string.main_leftslide_setting_title);
		back_text.setText(R.string.back);
		
		titlebar_back.setVisibility(View.GONE);
		back_text.setVisibility(View.VISIBLE);
		
		back_text.setBackgroundResource(R.drawable.back_btn_selector);
		
		// The saved value is restored before setOnChangeListener is called below, so restoring it
		// cannot reach onChange and write it back.
		wifi_switch.setCheck(AppInforUtil.getWifiVideo(mActivity));
		
		// Hiding the logout block when no user id is stored means the logout dialog can only be
		// reached by a logged-in user.
		if(TextUtils.isEmpty(AppInforUtil.getUID(mActivity)))
		{
			logout_layout.setVisibility(View.GONE);
		}
		
		back_text.setOnClickListener(this);
		clear_memory.setOnClickListener(this);
		binding.setOnClickListener(this);
		about.setOnClickListener(this);
		feedback.setOnClickListener(this);
		logout.setOnClickListener(this);
		wifi_switch.setOnChangeListener(this);
	}

	@Override
	public void onShow()
	{
		mActivity.needBack = true;
	}

	@Override
	public void onHide()
	{
		
	}
	
	/**
	 * Adds up the lengths of all files under the path by recursing into each child. If listFiles
	 * returns null, that entry counts as 0. Example: two files of 300 and 700 bytes plus a
	 * subfolder holding one 24-byte file give 1024.
	 */
	private long getTotalSizeOfFilesInDir(final File file)
	{
        if (file.isFile())
            return file.length();
        final File[] children = file.listFiles();
        long total = 0;
        if (children != null)
            for (final File child : children)
                total += getTotalSizeOfFilesInDir(child);
        return total;
    }
	
	private void getSize()
	{
		// The "0.00" pattern always prints two decimals, so an empty cache shows 0.00KB.
		DecimalFormat dcmFmt = new DecimalFormat("0.00");
		float size = 0;
		if(file == null)
		{
			file = new File(cache.getCacheDir());
		}
		// Turns bytes into megabytes. Below 0.1 MB the label switches to kilobytes. Example: 51200
		// bytes is 0.0488 MB, which is under 0.1, so the label shows 50.00KB. 2621440 bytes shows
		// 2.50MB.
		size = getTotalSizeOfFilesInDir(file) / (1024f * 1024f);
		if(size < 0.1)
		{
			size = size * 1024;
            memory_size.setText(new StringBuilder(getString(R.string.setting_clear_memory)).append("（").append(dcmFmt.format(size)).append("KB）").toString());
		}
		else
		{
			memory_size.setText(new StringBuilder(getString(R.string.setting_clear_memory)).append("（").append(dcmFmt.format(size)).append("MB）").toString());
		}
	}
	
	/**
	 * Removes only the direct children of the cache directory. File.delete returns false for a
	 * non-empty subdirectory, so that entry stays, the failure toast is set and false is returned.
	 */
	private boolean deleteDir()
	{
		boolean deleted = true;
		if (file == null || !file.isDirectory())
			return deleted;
		File[] files = file.listFiles();
		for (File f : files)
		{
			if (!f.delete())
			{
				mActivity.mToast.setText(getString(R.string.setting_delete_dir_failed)).show();
				// Once any entry fails, the result stays false, but the loop still tries to delete
				// the remaining entries.
				deleted = false;
			}
		}
		return deleted;
	}

	@Override
	public void delete_show()
	{
		
		
	}

	@Override
	public void onChange(SwitchButton sb, boolean state)
	{
		// Each toggle is saved at once. No confirmation or server call is involved.
		AppInforUtil.setWifiVideo(mActivity, state);
	}

}
