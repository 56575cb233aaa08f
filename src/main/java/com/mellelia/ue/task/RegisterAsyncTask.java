/*
 * Asks the server for a code for a phone number, with a type value chosen by the caller, and
 * returns the reply or null.
 */
package com.mellelia.ue.task;

import android.content.Context;

import com.mellelia.ue.util.GlobalParamters;
import com.mellelia.ue.util.network.CommonHttpIntf;

import java.util.Map;

import org.json.JSONException;

public class RegisterAsyncTask  extends BaseAsyncTask
{

	
	public RegisterAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected String doInBackground(String... params) {
		Map<String, String> headMap = GlobalParamters.getHeadMap(context);
		headMap.put("phone", params[0]);
		// params[1] is passed through unchanged as "type"; nothing here checks its value.
		headMap.put("type", params[1]);
		String retStr = null;
		try {
			retStr = new CommonHttpIntf().fetchInfoByPost("http://api.cookshow.example/index.php?g=api20&m=register&a=getcode", headMap, null,context);
		} catch (JSONException e) {
			// JSONException is printed and null returned.
			e.printStackTrace();
		}
		return retStr;
	}

}
