/*
 * Fetches the user's home-page info in the background by posting the common header parameters plus
 * notifymaxtime, and returns the raw response, or null after a JSONException.
 */
package com.mellelia.ue.task;

import android.content.Context;

import com.mellelia.ue.util.GlobalParamters;
import com.mellelia.ue.util.network.CommonHttpIntf;

import java.util.Map;

import org.json.JSONException;

/**
 * 我的主页信息请求
 * @param notifymaxtime 通知的最大时间戳
 */
public class UserinfoAsyncTask extends BaseAsyncTask{

	public UserinfoAsyncTask(Context context) {
		super(context);
	}


	@Override
	protected String doInBackground(String... params) {
		String result = null;
		//公共参数的设置
		Map<String, String> map = GlobalParamters.getHeadMap(context);
		// params[0] must be present even if it is empty; calling execute with no arguments throws
		// before the request.
		map.put("notifymaxtime", params[0]);
		try {
			result = new CommonHttpIntf().fetchInfoByPost("http://app.example/index.php?g=api20&m=user&a=myinfo", map, null,context);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
