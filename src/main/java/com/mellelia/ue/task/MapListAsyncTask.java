/*
 * Requests one page of the restaurant list from the restaurant getlist action. It posts six
 * execute arguments beside the head parameters, and BaseAsyncTask dispatches the reply.
 */
package com.mellelia.ue.task;

import android.content.Context;

import com.mellelia.ue.util.GlobalParamters;
import com.mellelia.ue.util.network.CommonHttpIntf;

import java.util.Map;

import org.json.JSONException;

public class MapListAsyncTask extends BaseAsyncTask{

	public MapListAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected String doInBackground(String... params) {
		String message = null;
		Map<String, String> hashMap = GlobalParamters.getHeadMap(context);
		// The six arguments are positional: order, page, lat, lon, provinceid, then title; fewer
		// than six throws on the pool thread.
		hashMap.put("order", params[0]);
		hashMap.put("page", params[1]);
		hashMap.put("lat", params[2]);
		hashMap.put("lon", params[3]);
		hashMap.put("provinceid", params[4]);
		hashMap.put("title", params[5]);
		try {
			message = new CommonHttpIntf().fetchInfoByPost(
					"http://app.server.example/index.php?g=api20&m=restaurant&a=getlist",
					hashMap, null, context);
		} catch (JSONException e) {
			// When this branch runs, message stays null and the listener gets OnFailed.
			e.printStackTrace();
		}

		return message;
	}


}
