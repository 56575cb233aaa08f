/*
 * Signs in with an external account through the useauth action. It posts four execute arguments
 * beside the head parameters, and BaseAsyncTask hands the server's reply to the listener.
 */
package com.mellelia.ue.task;

import android.content.Context;

import com.mellelia.ue.util.GlobalParamters;
import com.mellelia.ue.util.network.CommonHttpIntf;

import java.util.Map;

import org.json.JSONException;

public class LoginUserauthAsyncTask extends BaseAsyncTask{

	public LoginUserauthAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected String doInBackground(String... params) {
		String message = null;
		Map<String, String> hashMap = GlobalParamters.getHeadMap(context);
		// Arguments are positional, in this order: "d_uid", "uname", "img_url", then "p_type", so
		// all four are needed.
		hashMap.put("d_uid", params[0]);
		hashMap.put("uname", params[1]);
		hashMap.put("img_url", params[2]);
		hashMap.put("p_type", params[3]);
		try {
			message = new CommonHttpIntf().fetchInfoByPost(
					"http://app.server.example/index.php?g=api20&m=login&a=useauth",
					hashMap, null, context);
		} catch (JSONException e) {
			// After this catch, the null message makes the listener receive OnFailed.
			e.printStackTrace();
		}

		return message;
	}




}
