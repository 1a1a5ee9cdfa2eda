// Stand-in for Huawei HMS 2.x push (com.huawei.hms, not served): there are no Huawei Mobile Services
// here, so connecting fails as "service missing" and no push token is ever registered (only the members the app uses).
package com.huawei.hms.support.api.client;

import android.os.Handler;
import android.os.Looper;

/**
 * A result that is handed to its callback on the main thread.
 */
public class PendingResult<R> {

	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public void setResultCallback(final ResultCallback<R> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(result);
			}
		});
	}
}
