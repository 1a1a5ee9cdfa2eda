// Stand-in for Huawei HMS 2.x push (com.huawei.hms, not served): there are no Huawei Mobile Services
// here, so connecting fails as "service missing" and no push token is ever registered (only the members the app uses).
package com.huawei.hms.api;

/**
 * A service a HuaweiApiClient is built for (e.g. HuaweiPush.PUSH_API).
 */
public class Api {

	private final String name;

	public Api(String name) {
		this.name = name;
	}
}
