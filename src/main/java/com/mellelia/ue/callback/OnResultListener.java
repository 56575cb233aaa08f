/*
 * The callback pair a BaseAsyncTask reports to: OnSuccess receives the result string and may
 * throw, while OnFailed receives a message.
 */
package com.mellelia.ue.callback;

import com.mellelia.ue.task.BaseAsyncTask;

public interface OnResultListener {
	public void OnSuccess(BaseAsyncTask task, String result) throws Exception;

	public void OnFailed(BaseAsyncTask task, String msg);
}
