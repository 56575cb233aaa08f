/*
 * Loads one page of comments for a show item, returning the raw list response or null.
 */
package com.mellelia.ue.task;

import android.content.Context;

import com.mellelia.ue.util.GlobalParamters;
import com.mellelia.ue.util.network.CommonHttpIntf;

import java.util.Map;

import org.json.JSONException;

public class ShowCommentAsyncTask  extends BaseAsyncTask
{


	public ShowCommentAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected String doInBackground(String... params) {
		Map<String, String> headMap = GlobalParamters.getHeadMap(context);
		// params[0] is the page and params[1] the show id "sid"; page comes first here, whereas
		// ShowListAsyncTask takes sid third.
		headMap.put("page",params[0]);
		headMap.put("sid", params[1]);
		
		String retStr = null;
		try {
			retStr = new CommonHttpIntf().fetchInfoByPost("http://api.cookshow.example/index.php?g=api20&m=show&a=getcommentlist",headMap,null,context);
		} catch (JSONException e) {
			// The trace is printed and null is returned on JSONException.
			e.printStackTrace();
		}
		return retStr;
	}
	
	
}
