/*
 * Has the same shape as the attention-list task but posts to the fan-list action, returning one
 * page of another user's fans as raw text or null.
 */
package com.mellelia.ue.task;

import android.content.Context;

import com.mellelia.ue.util.GlobalParamters;
import com.mellelia.ue.util.network.CommonHttpIntf;

import java.util.Map;

import org.json.JSONException;

public class OtherUserinfoFansAsyncTask  extends BaseAsyncTask
{

	
	public OtherUserinfoFansAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected String doInBackground(String... params) {
		Map<String, String> headMap = GlobalParamters.getHeadMap(context);
		// Expects params as {otheruid, page}; for example ("42", "1") sends otheruid=42 and
		// page=1.
		headMap.put("otheruid", params[0]);
		headMap.put("page", params[1]);
		String retStr = null;
		try { 
		 retStr =	new CommonHttpIntf().fetchInfoByPost("http://api.cookshow.example/index.php?g=api20&m=user1&a=getfanlist",headMap,null,context);
			
		} catch (JSONException e) {
			// The trace is printed and null is returned on JSONException.
			e.printStackTrace();
		}
		return retStr;
	}

}
