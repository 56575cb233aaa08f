/*
 * Changes the account password through the changepass action over HTTPS. It posts the old password
 * and then the new one beside the head parameters, and BaseAsyncTask returns the server's reply.
 */
package com.mellelia.ue.task;

import android.content.Context;

import com.mellelia.ue.util.GlobalParamters;
import com.mellelia.ue.util.network.CommonHttpIntf;

import java.util.Map;

import org.json.JSONException;

public class ChangePasswordAsyncTask extends BaseAsyncTask{

	public ChangePasswordAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected String doInBackground(String... params) {
		String message = null;
		Map<String, String> hashMap = GlobalParamters.getHeadMap(context);
		// Order matters: params[0] is the old password and params[1] is the new one.
		hashMap.put("old_pass", params[0]);
		hashMap.put("new_pass", params[1]);
		try {
			message = new CommonHttpIntf().fetchInfoByPost(
					"https://app.server.example/index.php?g=api20&m=user&a=changepass",
					hashMap, null, context);
		} catch (JSONException e) {
			// A caught exception leaves message null, and the result is reported through OnFailed.
			e.printStackTrace();
		}
		return message;
	}

}
