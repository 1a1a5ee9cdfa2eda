// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, not served): WeChat is never installed here,
// so nothing is sent to it, sign-in never completes and pay is never made (only the members the app uses).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The app's handle on WeChat.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	/**
	 * Returns whether the request was handed to WeChat.
	 */
	boolean sendReq(BaseReq req);

	boolean isWXAppInstalled();

	/**
	 * Delivers a request or response carried by an intent from WeChat to the handler; returns
	 * whether the intent was one.
	 */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
