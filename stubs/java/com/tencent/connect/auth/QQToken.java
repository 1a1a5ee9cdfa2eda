// Stand-in for the QQ connect SDK (com.tencent.tauth / com.tencent.connect, not served): a plain sign-in of
// the one QQ user of this phone, answered on the main looper (only the members the app uses).
package com.tencent.connect.auth;

/**
 * The QQ sign-in token of an app: the openid of the QQ user signed in on this phone, shared by every
 * token (null when nobody is).
 */
public class QQToken {

	private static String openId;

	private final String appId;

	QQToken(String appId) {
		this.appId = appId;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		QQToken.openId = openId;
	}
}
