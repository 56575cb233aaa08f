/*
 * Submits account verification on a background thread: name, company and mobile are added to the
 * common header map and posted through CommonHttpIntf, and the response text is returned, or null
 * after a JSONException.
 */
package com.mellelia.ue.task;

import android.content.Context;

import com.mellelia.ue.util.GlobalParamters;
import com.mellelia.ue.util.network.CommonHttpIntf;

import java.util.Map;

import org.json.JSONException;

/**
 * 认证提交网络请求
 * @param name 姓名
 * @param company 所在公司
 * @param mobile 手机号
 */
public class SubmitRecognizedAsyncTask extends BaseAsyncTask{

	public SubmitRecognizedAsyncTask(Context context) {
		super(context);
	}



	@Override
	protected String doInBackground(String... params) {
		String result = null;
		//公共参数的设置
		Map<String, String> map = GlobalParamters.getHeadMap(context);
		// Callers must pass at least three strings in this order; a shorter array throws
		// ArrayIndexOutOfBoundsException before any request is made.
		map.put("name", params[0]);
		map.put("company", params[1]);
		map.put("mobile", params[2]);
		try {
			result = new CommonHttpIntf().fetchInfoByPost("https://app.example/index.php?g=api20&m=user&a=accountverify", map, null,context);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
