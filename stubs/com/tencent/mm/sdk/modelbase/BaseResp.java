// Stand-in for the WeChat SDK (a billing/sign-in service): a response from WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;

	public abstract int getType();
}
