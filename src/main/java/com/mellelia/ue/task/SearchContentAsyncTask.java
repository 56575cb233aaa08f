/*
 * Runs a paged keyword search: five caller arguments fill the header map, one POST goes to the
 * search endpoint, and the raw reply or null comes back.
 */
package com.mellelia.ue.task;

import android.content.Context;

import com.mellelia.ue.util.GlobalParamters;
import com.mellelia.ue.util.network.CommonHttpIntf;

import java.util.Map;

import org.json.JSONException;

public class SearchContentAsyncTask  extends BaseAsyncTask {


	public SearchContentAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected String doInBackground(String... params) {
		Map<String, String> headMap = GlobalParamters.getHeadMap(context);
		// Arguments come in fixed order keyword, cid, curPage, pageSize, flag; e.g.
		// ("egg","3","1","20","0") sends curPage=1 with pageSize=20, and any missing one throws
		// before the request.
		headMap.put("keyword", params[0]);
		headMap.put("cid", params[1]);
		headMap.put("curPage", params[2]);
		headMap.put("pageSize", params[3]);
		headMap.put("flag", params[4]);
		
		String retStr = null;
		try {
			retStr = new CommonHttpIntf().fetchInfoByPost("http://api.cookshow.example//m/c/searchv2",headMap,null,context);
		} catch (JSONException e) {
			// JSONException is printed and null returned.
			e.printStackTrace();
		}
		return retStr;
	}

}
