// Stand-in for Huawei HMS 2.x push (com.huawei.hms, not served): there are no Huawei Mobile Services
// here, so connecting fails as "service missing" and no push token is ever registered (only the members the app uses).
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {
	void onResult(R result);
}
