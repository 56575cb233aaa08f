/*
 * Fetches one page from the server's scene getlist action. The first execute argument becomes the
 * "page" field beside the head parameters, and the response string goes to BaseAsyncTask for
 * dispatch.
 */
package com.mellelia.ue.task;

import android.content.Context;

import com.mellelia.ue.util.GlobalParamters;
import com.mellelia.ue.util.network.CommonHttpIntf;

import java.util.Map;

import org.json.JSONException;

public class ActivityAsyncTask extends BaseAsyncTask{

	public ActivityAsyncTask(Context context) {
		super(context);
	}


	@Override
	protected String doInBackground(String... params) {
		String message = null;
		Map<String, String> hashMap = GlobalParamters.getHeadMap(context);
		// execute needs at least one argument, or params[0] throws on the pool thread.
		hashMap.put("page", params[0]);
		try {
			message = new CommonHttpIntf().fetchInfoByPost(
					"http://app.server.example/index.php?g=api20&m=scene&a=getlist",
					hashMap, null, context);
		} catch (JSONException e) {
			// The exception is only printed, so message stays null and the base class reports
			// OnFailed.
			e.printStackTrace();
		}

		return message;
	}
	
	
}
