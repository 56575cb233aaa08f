// Stand-in for the Tencent IM SDK's manager (not served; it needs Tencent's service): it logs nobody in by itself.
// Login answers a failure unless a test's own call to setLoginResult(0) lets it succeed.
package com.tencent;

public class TIMManager {
	private static final TIMManager instance = new TIMManager();
	private int loginResult = 6014;
	private String loginUser = "";

	public static TIMManager getInstance() {
		return instance;
	}

	public void setLoginResult(int code) {
		loginResult = code;
	}

	public String getLoginUser() {
		return loginUser;
	}

	public void login(String identifier, String userSig, TIMCallBack callBack) {
		if (loginResult != 0) {
			callBack.onError(loginResult, "IM service not reachable");
			return;
		}
		loginUser = identifier;
		callBack.onSuccess();
	}
}
