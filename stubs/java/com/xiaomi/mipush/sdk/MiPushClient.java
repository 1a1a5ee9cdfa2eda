// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk, not served): there is no MiPush service
// here, so nothing is registered and no registration id ever arrives (only the members the app uses).
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

	/**
	 * Registers nothing: there is no MiPush service to register with.
	 */
	public static void registerPush(Context context, String appId, String appKey) {
	}

	/**
	 * No MiPush notifications are ever shown, so there are none to clear.
	 */
	public static void clearNotification(Context context) {
	}
}
