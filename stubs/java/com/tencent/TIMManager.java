// Stand-in for the Tencent IM SDK's manager (not served; it needs Tencent's service): it logs nobody in by itself.
// Login answers a failure unless a test's own call to setLoginResult(0) lets it succeed; the account is forced offline
// (logged in elsewhere) only by a test's own call to forceOffline().
package com.tencent;

public class TIMManager {
	private static final TIMManager instance = new TIMManager();
	private int loginResult = 6014;
	private String loginUser = "";
	private TIMUserStatusListener userStatusListener;

	public static TIMManager getInstance() {
		return instance;
	}

	public void setLoginResult(int code) {
		loginResult = code;
	}

	public String getLoginUser() {
		return loginUser;
	}

	public void setUserStatusListener(TIMUserStatusListener listener) {
		userStatusListener = listener;
	}

	public void forceOffline() {
		if (loginUser.isEmpty()) return;
		loginUser = "";
		if (userStatusListener != null) userStatusListener.onForceOffline();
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
