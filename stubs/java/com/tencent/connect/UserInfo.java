// Stand-in for the QQ connect SDK (com.tencent.tauth / com.tencent.connect, not served): a plain sign-in of
// the one QQ user of this phone, answered on the main looper (only the members the app uses).
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the signed-in QQ user's profile: {ret, nickname, gender} of this phone's QQ user, or an error
 * when nobody is signed in; answered on the main looper.
 */
public class UserInfo {

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final boolean signedIn = token.getOpenId() != null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					if (signedIn)
						listener.onComplete(new JSONObject().put("ret", 0).put("nickname", "QQ小鱼").put("gender", "男"));
					else
						listener.onError(new UiError(-1, "not signed in"));
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage()));
				}
			}
		});
	}
}
