// Stand-in for Huawei HMS 2.x push (com.huawei.hms, not served): there are no Huawei Mobile Services
// here, so connecting fails as "service missing" and no push token is ever registered (only the members the app uses).
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

/**
 * The HMS push service.
 */
public class HuaweiPush {

	public static final Api PUSH_API = new Api("HuaweiPush.API");

	/**
	 * Push calls on a client. Without HMS nothing is registered: a token request answers with an
	 * empty result and no token is delivered; the enable calls have no service to tell.
	 */
	public static class HuaweiPushApi {

		public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
			return new PendingResult<TokenResult>(new TokenResult());
		}

		public static void enableReceiveNotifyMsg(HuaweiApiClient client, boolean enable) {
		}

		public static void enableReceiveNormalMsg(HuaweiApiClient client, boolean enable) {
		}
	}
}
