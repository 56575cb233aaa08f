// Stand-in for the Tencent IM SDK (see TIMManager): the outcome of a call.
package com.tencent;

public interface TIMCallBack {
	void onError(int code, String desc);

	void onSuccess();
}
