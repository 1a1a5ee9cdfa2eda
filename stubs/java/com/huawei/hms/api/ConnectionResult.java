// Stand-in for Huawei HMS 2.x push (com.huawei.hms, not served): there are no Huawei Mobile Services
// here, so connecting fails as "service missing" and no push token is ever registered (only the members the app uses).
package com.huawei.hms.api;

/**
 * The outcome of connecting to HMS.
 */
public class ConnectionResult {

	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
