// Stand-in for Huawei HMS 2.x push (com.huawei.hms, not served): there are no Huawei Mobile Services
// here, so connecting fails as "service missing" and no push token is ever registered (only the members the app uses).
package com.huawei.hms.api;

import android.app.Activity;
import android.content.Context;

/**
 * Tells whether HMS is on the device: never here (SERVICE_MISSING), and that cannot be fixed by
 * the user, so there is nothing to resolve.
 */
public class HuaweiApiAvailability {

	/**
	 * Told when installing or updating HMS has failed.
	 */
	public interface OnUpdateListener {
		void onUpdateFailed(ConnectionResult result);
	}

	private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

	public static HuaweiApiAvailability getInstance() {
		return INSTANCE;
	}

	public int isHuaweiMobileServicesAvailable(Context context) {
		return ConnectionResult.SERVICE_MISSING;
	}

	public boolean isUserResolvableError(int errorCode) {
		return false;
	}

	/**
	 * Nothing can be installed here, so the listener is told the update failed.
	 */
	public void resolveError(Activity activity, int errorCode, int requestCode, OnUpdateListener listener) {
		if (listener != null) {
			listener.onUpdateFailed(new ConnectionResult(errorCode));
		}
	}
}
