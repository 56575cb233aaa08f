/*
 * Requests the account header info in the background by posting only the common parameters from
 * GlobalParamters.getHeadMap, with no task-specific fields, so any params passed to execute are
 * ignored; returns the response text or null after a JSONException.
 */
package com.mellelia.ue.task;

import android.content.Context;

import com.mellelia.ue.util.GlobalParamters;
import com.mellelia.ue.util.network.CommonHttpIntf;

import java.util.Map;

import org.json.JSONException;

public class UserinfoHeaderAsyncTask extends BaseAsyncTask{

	public UserinfoHeaderAsyncTask(Context context) {
		super(context);
	}


	@Override
	protected String doInBackground(String... params) {
		String result = null;
		//公共参数的设置
		Map<String, String> map = GlobalParamters.getHeadMap(context);
		try {
			result = new CommonHttpIntf().fetchInfoByPost("http://app.example/index.php?g=api20&m=user&a=accountheader", map, null,context);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
