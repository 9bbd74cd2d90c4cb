// Stand-in for the Sina Weibo SDK (a sign-in service): an (empty) access token.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
}
