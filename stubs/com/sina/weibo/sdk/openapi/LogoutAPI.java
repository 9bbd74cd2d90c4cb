// Stand-in for the Sina Weibo SDK (a sign-in service): logout does nothing.
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class LogoutAPI {

	public LogoutAPI(Oauth2AccessToken accessToken) {
	}

	public void logout(Object listener) {
	}
}
