/*
 * Posts a keyword and flag to the counts endpoint and returns the raw reply text, or null on
 * JSONException.
 */
package com.mellelia.ue.task;

import android.content.Context;

import com.mellelia.ue.util.GlobalParamters;
import com.mellelia.ue.util.network.CommonHttpIntf;

import java.util.Map;

import org.json.JSONException;

public class SearchCountAsyncTask  extends BaseAsyncTask
{


	public SearchCountAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected String doInBackground(String... params) {
		Map<String, String> headMap = GlobalParamters.getHeadMap(context);
		// params[0] is the keyword and params[1] the flag; both are required.
		headMap.put("keyword", params[0]);
		headMap.put("flag", params[1]);
		String retStr = null;
		try {
			retStr = new CommonHttpIntf().fetchInfoByPost("http://api.cookshow.example//m/c/counts",headMap,null,context);
		} catch (JSONException e) {
			// The trace is printed and retStr stays null.
			e.printStackTrace();
		}
		return retStr;
	}
}
