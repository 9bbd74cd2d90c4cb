// Stand-in for the AppKeFu customer-chat SDK (a chat service): does nothing.
package com.appkefu.lib.interfaces;

import android.content.Context;

public class KFInterfaces {

	public static void visitorLogin(Context context) {
	}

	public static void setTagNickname(String nickname) {
	}

	public static void startChat(Context context, String workgroup, String title, boolean showProductInfo) {
	}
}
