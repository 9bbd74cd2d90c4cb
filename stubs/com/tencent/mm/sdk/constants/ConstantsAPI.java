// Stand-in for the WeChat SDK (a billing/sign-in service): response types.
package com.tencent.mm.sdk.constants;

public class ConstantsAPI {

	public static final int COMMAND_PAY_BY_WX = 5;
}
