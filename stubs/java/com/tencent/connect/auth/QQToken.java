// Stand-in for the QQ connect SDK (com.tencent.tauth / com.tencent.connect, not served): QQ sign-in is
// not available here, so sign-in answers cancelled and nobody is ever signed in (only the members the app uses).
package com.tencent.connect.auth;

/**
 * The QQ sign-in token of an app; empty, as nobody signs in here.
 */
public class QQToken {

	private final String appId;

	QQToken(String appId) {
		this.appId = appId;
	}
}
