/*
 * Sends a praise for one item identified by id and returns the server reply, or null if the call
 * throws JSONException.
 */
package com.mellelia.ue.task;

import android.content.Context;

import com.mellelia.ue.util.GlobalParamters;
import com.mellelia.ue.util.network.CommonHttpIntf;

import java.util.Map;

import org.json.JSONException;

/**
 *点赞
 */
public class PriaseAsyncTask extends BaseAsyncTask 
{

	
	public PriaseAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected String doInBackground(String... params) {
		Map<String, String> headMap = GlobalParamters.getHeadMap(context);
		// params[0] is the item id; no field beyond the shared header values is added.
		headMap.put("id", params[0]);

		String retStr = null;
		try {
			retStr = new CommonHttpIntf().fetchInfoByPost("http://api.cookshow.example/index.php?g=api20&m=user&a=praiseShow", headMap, null, context);
		} catch (JSONException e) {
			// A JSONException is printed and the task yields null.
			e.printStackTrace();
		}
		return retStr;
	}

}
