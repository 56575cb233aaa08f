/*
 * Deletes a show entry by posting its id and a user id, returning the reply or null on
 * JSONException.
 */
package com.mellelia.ue.task;

import android.content.Context;

import com.mellelia.ue.util.GlobalParamters;
import com.mellelia.ue.util.network.CommonHttpIntf;

import java.util.Map;

import org.json.JSONException;

/**
 * 删除秀
 */

public class ShowDeleteAsyncTask  extends BaseAsyncTask
{

	
	public ShowDeleteAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected String doInBackground(String... params) {
		Map<String, String> headMap = GlobalParamters.getHeadMap(context);
		// params[0] is the show id and params[1] the uid; if getHeadMap already held a uid key,
		// this put replaces it.
		headMap.put("id", params[0]);
		headMap.put("uid", params[1]);

		String retStr = null;
		try {
			retStr = new CommonHttpIntf().fetchInfoByPost("http://api.cookshow.example/index.php?g=api20&m=user&a=delteshow", headMap, null, context);
		} catch (JSONException e) {
			// A JSONException leaves retStr null.
			e.printStackTrace();
		}
		return retStr;
	}

}
