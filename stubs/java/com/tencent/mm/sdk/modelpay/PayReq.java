// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, not served): WeChat is never installed here,
// so nothing is sent to it, sign-in never completes and pay is never made (only the members the app uses).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * A WeChat Pay order (type 5), filled from the server's prepay answer.
 */
public class PayReq extends BaseReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;

	@Override
	public int getType() {
		return 5;
	}
}
