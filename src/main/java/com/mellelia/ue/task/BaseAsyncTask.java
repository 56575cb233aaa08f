/*
 * Runs a subclass's doInBackground on the BaseThreadPool worker pool and hands its string result
 * to an OnResultListener on the main thread. If the context is a BaseActivity, the activity's
 * loading dialog is shown before the work starts and dismissed when the result arrives. A null
 * result becomes OnFailed; any other result becomes OnSuccess.
 */
package com.mellelia.ue.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mellelia.ue.activity.BaseActivity;
import com.mellelia.ue.callback.OnResultListener;

public abstract class BaseAsyncTask {
	public Context context;

	/**
	 * Read by execute only, so any change must come before execute is called.
	 */
	public boolean needLoading = true;
	
	public void setNeedLoading(boolean needLoading) {
		this.needLoading = needLoading;
	}

	public BaseAsyncTask(Context context) {
		this.context = context;
	}

	protected abstract String doInBackground(String... params);

	/**
	 * When the context is a BaseActivity, this shows a dialog, so it must then be called on the
	 * main thread.
	 */
	public void execute(final String... params) {
		if(context instanceof BaseActivity){
			BaseActivity baseActivity = (BaseActivity) context;
			if(needLoading){
				// The isShowing check stops a second task from showing a dialog that is already
				// up.
				if(!baseActivity.mLoadingDialog.isShowing())
					baseActivity.mLoadingDialog.show();
			}
		}
		BaseThreadPool.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// As with AsyncTask, the result is handed on on the main thread.
				final String result = doInBackground(params);
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						onPostExecute(result);
					}
				});
			}
		});
	}

	/**
	 * The dialog is dismissed whenever it is showing, even if this task set needLoading false,
	 * because it may have been shown by another task.
	 */
	protected void onPostExecute(String result) {
		if(context instanceof BaseActivity){
			BaseActivity baseActivity = (BaseActivity) context;
			if(baseActivity.mLoadingDialog.isShowing())
				baseActivity.mLoadingDialog.dismiss();
		}
		if (resultListener != null && result != null)
			try {
				// Exceptions thrown by the listener's OnSuccess are caught and printed; exceptions
				// thrown by OnFailed are not caught.
				resultListener.OnSuccess(this, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		else if (resultListener != null && result == null) {
			resultListener.OnFailed(this, null);
		}
	}

	public OnResultListener resultListener;

	public void setResultListener(OnResultListener onResult) {
		resultListener = onResult;
	}
}
