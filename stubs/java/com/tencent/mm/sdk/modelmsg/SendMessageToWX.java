// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, not served): WeChat is never installed here,
// so nothing is sent to it, sign-in never completes and pay is never made (only the members the app uses).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Share a message to a WeChat chat or to Moments (type 2).
 */
public final class SendMessageToWX {

	public static class Req extends BaseReq {

		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() {
			return 2;
		}
	}
}
