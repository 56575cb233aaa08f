/*
 * Clears show messages by posting an addtime value, returning the reply text or null.
 */
package com.mellelia.ue.task;

import android.content.Context;

import com.mellelia.ue.util.GlobalParamters;
import com.mellelia.ue.util.network.CommonHttpIntf;

import java.util.Map;

import org.json.JSONException;

/**
 * 清空秀消息
 */
public class ShowDeleteMessageAsyncTask  extends BaseAsyncTask
{

	
	public ShowDeleteMessageAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected String doInBackground(String... params) {
		Map<String, String> headMap = GlobalParamters.getHeadMap(context);
		// params[0] is sent as "addtime"; the server decides which messages it covers.
		headMap.put("addtime", params[0]);

		String retStr = null;
		try {
			retStr = new CommonHttpIntf().fetchInfoByPost("http://api.cookshow.example/index.php?g=api20&m=user&a=clearNewsList", headMap, null, context);
		} catch (JSONException e) {
			// On JSONException the task yields null.
			e.printStackTrace();
		}
		return retStr;
	}

}
