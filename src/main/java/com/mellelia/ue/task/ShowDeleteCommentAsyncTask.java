/*
 * Deletes one comment by id and returns the server reply, or null if a JSONException occurs.
 */
package com.mellelia.ue.task;

import android.content.Context;

import com.mellelia.ue.util.GlobalParamters;
import com.mellelia.ue.util.network.CommonHttpIntf;

import java.util.Map;

import org.json.JSONException;

/*
 * 删除秀评论
 */
public class ShowDeleteCommentAsyncTask  extends BaseAsyncTask
{

	
	public ShowDeleteCommentAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected String doInBackground(String... params) {
		Map<String, String> headMap = GlobalParamters.getHeadMap(context);
		// params[0] is the comment id and the only field added to the header map.
		headMap.put("id", params[0]);

		String retStr = null;
		try {
			retStr = new CommonHttpIntf().fetchInfoByPost("http://api.cookshow.example/index.php?g=api20&m=user&a=deletecomment", headMap, null, context);
		} catch (JSONException e) {
			// The trace is printed and the null retStr is returned.
			e.printStackTrace();
		}
		return retStr;
	}

}
