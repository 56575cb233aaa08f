/*
 * Fetches a page of shows using order, page and sid, plus an optional uid, and returns the raw
 * response or null.
 */
package com.mellelia.ue.task;

import android.content.Context;

import com.mellelia.ue.util.GlobalParamters;
import com.mellelia.ue.util.network.CommonHttpIntf;

import java.util.Map;

import org.json.JSONException;

public class ShowListAsyncTask  extends BaseAsyncTask
{

	
	public ShowListAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected String doInBackground(String... params) {
		Map<String, String> headMap = GlobalParamters.getHeadMap(context);
		// The first three arguments are required in the order order, page, sid; fewer than three
		// throws before the request.
		headMap.put("order", params[0]);
		headMap.put("page", params[1]);
		headMap.put("sid", params[2]);
		
		// uid is optional
		try {
			// With only three arguments, params[3] throws ArrayIndexOutOfBoundsException, which is
			// caught below, so the request goes out without a uid field.
			headMap.put("uid", params[3]);
		} catch (Exception e) {
			
			// The trace is printed each time uid is omitted, even though the request still
			// proceeds normally.
			e.printStackTrace();
		}

		String retStr = null;
		try {
			retStr = new CommonHttpIntf().fetchInfoByPost("http://api.cookshow.example/index.php?g=api20&m=show&a=getlist", headMap, null, context);
		} catch (JSONException e) {
			// A JSONException leaves the result null.
			e.printStackTrace();
		}
		return retStr;
	}

}
