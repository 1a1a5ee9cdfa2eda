// Stand-in for Huawei HMS 2.x push (com.huawei.hms, not served): there are no Huawei Mobile Services
// here, so connecting fails as "service missing" and no push token is ever registered (only the members the app uses).
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The base of an app's HMS push receiver. Without HMS no token or push message is ever broadcast,
 * so onReceive hands nothing on and the hooks below are never called here.
 */
public abstract class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

	/**
	 * The device's push token.
	 */
	public void onToken(Context context, String token, Bundle extras) {
	}

	/**
	 * A pass-through push message; returns whether it was handled.
	 */
	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
		return false;
	}
}
