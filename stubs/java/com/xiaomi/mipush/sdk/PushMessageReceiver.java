// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk, not served): the receiver base class an
// app's MiPush receiver extends. There is no MiPush service here, so nothing is ever delivered to it.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Without MiPush no registration result or message is ever broadcast, so onReceive hands nothing
 * on and the hooks below are never called here.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

	/**
	 * The result of registerPush: command "register", result code 0 on success, the regId as the
	 * first argument.
	 */
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
	}

	/**
	 * A pass-through (not shown) message.
	 */
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
	}
}
