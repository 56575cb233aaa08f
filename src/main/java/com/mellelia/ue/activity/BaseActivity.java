package com.mellelia.ue.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;

/**
 * Base of the app's activities: the loading dialog, the shared toast, Gson and the status bar switch.
 */
public class BaseActivity extends FragmentActivity implements FragmentManager.OnBackStackChangedListener {

	public Dialog mLoadingDialog;
	public ToastText mToast;
	public Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("加载中…");
		mLoadingDialog = dialog;
		mToast = new ToastText(Toast.makeText(this, "", Toast.LENGTH_SHORT));
	}

	/** true shows the status bar, false makes the screen full. */
	public void setTitlebar(boolean show) {
		if (show) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	@Override
	public void onBackStackChanged() {
	}

	/** One toast for the whole activity: setText returns it, ready to show. */
	public static class ToastText {
		private Toast toast;

		ToastText(Toast toast) {
			this.toast = toast;
		}

		public Toast setText(int resId) {
			toast.setText(resId);
			return toast;
		}

		public Toast setText(CharSequence s) {
			toast.setText(s);
			return toast;
		}
	}
}
