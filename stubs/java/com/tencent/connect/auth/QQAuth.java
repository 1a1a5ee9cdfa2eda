// Stand-in for the QQ connect SDK (com.tencent.tauth / com.tencent.connect, not served): a plain sign-in of
// the one QQ user of this phone, answered on the main looper (only the members the app uses).
package com.tencent.connect.auth;

import android.content.Context;

/**
 * Holds the app's QQ token.
 */
public class QQAuth {

	private final QQToken token;

	private QQAuth(String appId) {
		token = new QQToken(appId);
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth(appId);
	}

	public QQToken getQQToken() {
		return token;
	}
}
