/*
 * Logs a user in by phone number through the usephone action over HTTPS. It posts the phone number
 * and the password given to execute, and the base class dispatches the reply.
 */
package com.mellelia.ue.task;

import android.content.Context;

import com.mellelia.ue.util.GlobalParamters;
import com.mellelia.ue.util.network.CommonHttpIntf;

import java.util.Map;

import org.json.JSONException;

public class LoginAsyncTask extends BaseAsyncTask{

	public LoginAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected String doInBackground(String... params) {
		String message = null;
		Map<String, String> hashMap = GlobalParamters.getHeadMap(context);
		// params[0] is sent as "phone" and params[1] as "pass", so both arguments are needed, in
		// that order.
		hashMap.put("phone", params[0]);
		hashMap.put("pass", params[1]);
		try {
			message = new CommonHttpIntf().fetchInfoByPost(
					"https://app.server.example/index.php?g=api20&m=login&a=usephone",
					hashMap, null, context);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return message;
	}

	@Override
	protected void onPostExecute(String result) {
		// Defers fully to the base class, which dismisses the dialog and then calls OnSuccess or
		// OnFailed.
		super.onPostExecute(result);
	}

}
