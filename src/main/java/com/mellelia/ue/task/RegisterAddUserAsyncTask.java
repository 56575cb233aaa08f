/*
 * Completes sign-up by posting phone number, verification code and password, returning the reply
 * text or null.
 */
package com.mellelia.ue.task;

import android.content.Context;

import com.mellelia.ue.util.GlobalParamters;
import com.mellelia.ue.util.network.CommonHttpIntf;

import java.util.Map;

import org.json.JSONException;

public class RegisterAddUserAsyncTask  extends BaseAsyncTask
{

	
	public RegisterAddUserAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected String doInBackground(String... params) {
		Map<String, String> headMap = GlobalParamters.getHeadMap(context);
		// Argument order matters: params[0] phone, params[1] m_code, params[2] pass; fewer than
		// three arguments throws here.
		headMap.put("phone", params[0]);
		headMap.put("m_code", params[1]);
		headMap.put("pass", params[2]);

		String retStr = null;
		try {
			retStr = new CommonHttpIntf().fetchInfoByPost("https://api.cookshow.example/index.php?g=api20&m=register&a=adduser", headMap, null, context);
		} catch (JSONException e) {
			// On JSONException retStr remains null, which is what the caller receives.
			e.printStackTrace();
		}
		return retStr;
	}

}
