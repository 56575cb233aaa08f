/*
 * Fetches one cookbook entry's details by id through fetchStringByPost, returning the response
 * string or null when the fetch throws.
 */
package com.mellelia.ue.task;

import android.content.Context;

import com.mellelia.ue.util.GlobalParamters;
import com.mellelia.ue.util.network.CommonHttpIntf;

import java.util.Map;

/*
 * 主厨菜谱详情页
 */
public class MastermenuDetailAsyncTask  extends BaseAsyncTask
{

	
	public MastermenuDetailAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected String doInBackground(String... params) {
		Map<String, String> headMap = GlobalParamters.getHeadMap(context);
		// params[0] is sent as "id"; a missing argument fails here, outside the try block.
		headMap.put("id", params[0]);
		String retStr = null;
		try {
			retStr = new CommonHttpIntf().fetchStringByPost("http://api.cookshow.example/index.php?g=api20&m=cookbook&a=info", headMap, null, context);
		} catch (Exception e) {
			// Unlike the sibling tasks, any Exception from the fetch is caught here, so a failed
			// request reaches the caller as a null result.
			e.printStackTrace();
		}
		return retStr;
	}

}
