/*
 * Removes a collected item in the background by posting cid (params[0]) and id (params[1]) on top
 * of the common header parameters. The server's response string is returned, or null when
 * CommonHttpIntf throws a JSONException.
 */
package com.mellelia.ue.task;

import android.content.Context;

import com.mellelia.ue.util.GlobalParamters;
import com.mellelia.ue.util.network.CommonHttpIntf;

import java.util.Map;

import org.json.JSONException;

public class UnCollectionAsnycTask extends BaseAsyncTask{

	public UnCollectionAsnycTask(Context context) {
		super(context);
	}


	@Override
	protected String doInBackground(String... params) {
		String result = null;
		//公共参数的设置
		Map<String, String> map = GlobalParamters.getHeadMap(context);
		map.put("cid", params[0]);
		map.put("id", params[1]);
		try {
			result = new CommonHttpIntf().fetchInfoByPost("http://app.example/index.php?g=api20&m=user&a=delCol", map, null,context);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
