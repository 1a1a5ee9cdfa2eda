// Stand-in for the QQ connect SDK (com.tencent.tauth / com.tencent.connect, not served): QQ sign-in is
// not available here, so sign-in answers cancelled and nobody is ever signed in (only the members the app uses).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * QQ sign-in. There is no QQ here: login() answers cancelled straight away and no sign-in result
 * ever comes back through onActivityResult.
 */
public class Tencent {

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/**
	 * Answers the listener with onCancel(); returns 0 as nothing was started.
	 */
	public int login(Activity activity, String scope, IUiListener listener) {
		listener.onCancel();
		return 0;
	}

	public void logout(Context context) {
	}

	/**
	 * Returns false: no result here belongs to a QQ sign-in.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
