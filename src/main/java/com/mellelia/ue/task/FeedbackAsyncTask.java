/*
 * Submits feedback through the user1 suggest action. It posts the caller's phone number and
 * message text, and also adds the uid that AppInforUtil reads from the context, so the caller
 * supplies only the first two fields.
 */
package com.mellelia.ue.task;

import android.content.Context;

import com.mellelia.ue.util.AppInforUtil;
import com.mellelia.ue.util.GlobalParamters;
import com.mellelia.ue.util.network.CommonHttpIntf;

import java.util.Map;

import org.json.JSONException;

public class FeedbackAsyncTask extends BaseAsyncTask{

	public FeedbackAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected String doInBackground(String... params) {
		String message = null;
		Map<String, String> hashMap = GlobalParamters.getHeadMap(context);
		// Two execute arguments are required: params[0] is sent as "tel" and params[1] as
		// "content".
		hashMap.put("tel", params[0]);
		hashMap.put("content", params[1]);
		hashMap.put("otheruid", AppInforUtil.getUID(context));
		try {
			message = new CommonHttpIntf().fetchInfoByPost(
					"http://app.server.example/index.php?g=api20&m=user1&a=suggest",
					hashMap, null, context);
		} catch (JSONException e) {
			// The message remains null, which the base class reports as OnFailed.
			e.printStackTrace();
		}

		return message;
	}




}
