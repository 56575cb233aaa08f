/*
 * Runs the about screen: it shows the app version, opens an email chooser addressed to the support
 * address, and saves the shown code image to external storage. Taps arrive at onClick, which
 * checks which view was tapped. Back returns to SettingFragment. The weibo link is underlined and
 * gets a listener, but its branch does nothing.
 */
package com.mellelia.ue.fragment.userinfo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.task.BaseAsyncTask;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;

public class UserinfoAboutFragment extends BaseFragment
{
	private TextView titlebar_text, back_text, email, weibo, version;
	private ImageView code, titlebar_back;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.about, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initView();
	}
	
	@Override
    public void onResume() 
	{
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
		// Goes back to the settings screen, which opened this one.
		mActivity.show_fragment(MainApplication.getFragmentEntity(SettingFragment.class.getName()), 0, 0);
	}

	@Override
	public void OnSuccess(BaseAsyncTask task, String result)
	{
		
	}

	@Override
	public void OnFailed(BaseAsyncTask task, String result)
	{
		
	}

	@Override
	public void onClick(View v)
	{
		if (v == back_text)
		{
			onBackPress();
		}
		else if(v == email)
		{
			Intent i=new Intent(Intent.ACTION_SEND);
			// The "message/rfc822" type makes the chooser offer apps that handle email messages.
			// The recipient comes from a string resource, with a fixed subject and an empty body.
			i.setType("message/rfc822");
			i.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.userinfo_about_email_detail)});
			i.putExtra(Intent.EXTRA_SUBJECT, "用户反馈");
			i.putExtra(Intent.EXTRA_TEXT, "");
			try
			{
			    // If no activity can take the chooser intent, the exception is only printed, so
			    // the tap shows nothing.
			    startActivity(Intent.createChooser(i, "请选择邮件发送软件"));
			}
			catch (ActivityNotFoundException ex)
			{
			    ex.printStackTrace();
			}
		}
		else if(v == weibo)
		{
			// the weibo link has no action
		}
		else if(v == code)
		{
			// Turning on the drawing cache lets the view's rendered pixels be read as a Bitmap.
			// getDrawingCache can still return null, and the check below skips the save in that
			// case.
			code.setDrawingCacheEnabled(true);
			code.buildDrawingCache();
			Bitmap bmp = code.getDrawingCache();

			if (bmp != null)
			{
				try
				{
					// The photo directory must already exist, because FileOutputStream does not
					// create parent folders. Any exception goes to the catch below, which prints
					// it without a toast.
					File file = new File(Environment.getExternalStorageDirectory() + "//com.mellelia.ue/photo/code.jpg");
					FileOutputStream out = new FileOutputStream(file);
					try
					{
						// JPEG quality 100 is the least lossy setting. The finally block closes
						// the stream even if compress or flush throws.
						bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.flush();
					}
					finally
					{
						out.close();
					}
					// This toast is reached only after the stream has closed without an exception.
					// It appends the absolute path so the user can find the file.
					mActivity.mToast.setText(new StringBuilder(getString(R.string.userinfo_about_save_code_success))
							.append(file.getAbsolutePath()).toString()).show();
					// Asks the media scanner to scan the file so the saved image shows up in gallery
					// apps.
					mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		}
	}

	@Override
	protected void initView()
	{
		titlebar_text = (TextView) getView().findViewById(R.id.titlebar_text);
		titlebar_back = (ImageView) getView().findViewById(R.id.titlebar_leftslidebtn);
		back_text = (TextView) getView().findViewById(R.id.titlebar_leftslidetext);
		
		email = (TextView) getView().findViewById(R.id.userinfo_about_email);
		weibo = (TextView) getView().findViewById(R.id.userinfo_about_weibo);
		
		version = (TextView) getView().findViewById(R.id.about_version);
		code = (ImageView) getView().findViewById(R.id.userinfo_about_code);
		
		// setFlags replaces the paint's whole flag set with just the underline flag.
		email.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		weibo.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		titlebar_text.setText(R.string.main_leftslide_about_title);
		back_text.setText(R.string.back);
		
		titlebar_back.setVisibility(View.GONE);
		back_text.setVisibility(View.VISIBLE);
		
		back_text.setBackgroundResource(R.drawable.back_btn_selector);
		
		try
		{
			// The label reads "V", the versionName, a space, then the resource text. For
			// versionName 1.2 it starts "V1.2 ". If the package lookup fails, the label keeps its
			// layout text.
			version
					.setText(new StringBuilder("V")
							.append(mActivity.getPackageManager()
									.getPackageInfo(mActivity.getPackageName(), 0).versionName)
							.append(" ")
							.append(getString(R.string.userinfo_about_version))
							.toString());
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		back_text.setOnClickListener(this);
		email.setOnClickListener(this);
		weibo.setOnClickListener(this);
		code.setOnClickListener(this);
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

	@Override
	public void delete_show()
	{
		
		
	}

}
