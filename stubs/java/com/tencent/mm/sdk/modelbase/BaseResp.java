// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, not served): WeChat is never installed here,
// so nothing is sent to it, sign-in never completes and pay is never made (only the members the app uses).
package com.tencent.mm.sdk.modelbase;

/**
 * WeChat's answer to a request; errCode 0 means done.
 */
public abstract class BaseResp {

	public int errCode;
	public String openId;

	public abstract int getType();
}
