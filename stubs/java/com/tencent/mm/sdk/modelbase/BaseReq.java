// Stand-in for the WeChat open SDK (old package), not served: a request to the WeChat app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
