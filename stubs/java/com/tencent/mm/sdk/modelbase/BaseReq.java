// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, not served): WeChat is never installed here,
// so nothing is sent to it, sign-in never completes and pay is never made (only the members the app uses).
package com.tencent.mm.sdk.modelbase;

/**
 * A request to WeChat.
 */
public abstract class BaseReq {

	public String transaction;

	public abstract int getType();
}
