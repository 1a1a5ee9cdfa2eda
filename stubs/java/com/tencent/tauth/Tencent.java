// Stand-in for the QQ connect SDK (com.tencent.tauth / com.tencent.connect, not served): a plain sign-in of
// the one QQ user of this phone, answered on the main looper (only the members the app uses).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQAuth;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ sign-in. The phone's QQ user signs in at once: login() puts his openid on the app's token and
 * answers onComplete with it on the main looper; no result comes back through onActivityResult.
 */
public class Tencent {

	/** The openid of this phone's QQ user for the app. */
	static final String OPEN_ID = "5F3A9C1E7B2D4F6A8C0E1B3D5F7A9C2E";

	private final QQAuth auth;

	private Tencent(String appId, Context context) {
		auth = QQAuth.createInstance(appId, context);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	/**
	 * Signs the phone's QQ user in and answers the listener with {ret, openid}; returns 0.
	 */
	public int login(Activity activity, String scope, final IUiListener listener) {
		auth.getQQToken().setOpenId(OPEN_ID);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					listener.onComplete(new JSONObject().put("ret", 0).put("openid", OPEN_ID));
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage()));
				}
			}
		});
		return 0;
	}

	public void logout(Context context) {
		auth.getQQToken().setOpenId(null);
	}

	/**
	 * Returns false: no result here belongs to a QQ sign-in.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
