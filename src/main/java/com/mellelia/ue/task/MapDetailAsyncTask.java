/*
 * Loads a single restaurant's details from the restaurant info action, sending the first argument
 * as "id". It goes through fetchStringByPost.
 */
package com.mellelia.ue.task;

import android.content.Context;

import com.mellelia.ue.util.GlobalParamters;
import com.mellelia.ue.util.network.CommonHttpIntf;

import java.util.Map;

public class MapDetailAsyncTask extends BaseAsyncTask{

	public MapDetailAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected String doInBackground(String... params) {
		String message = null;
		Map<String, String> hashMap = GlobalParamters.getHeadMap(context);
		hashMap.put("id", params[0]);
		try {
			message = new CommonHttpIntf().fetchStringByPost(
					"http://app.server.example/index.php?g=api20&m=restaurant&a=info",
					hashMap, null, context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return message;
	}


}
