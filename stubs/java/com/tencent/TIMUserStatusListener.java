// Stand-in for the Tencent IM SDK (see TIMManager): what the service tells a logged-in client about its account.
package com.tencent;

public interface TIMUserStatusListener {
	void onForceOffline();
}
