// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk, not served): no payment is ever made here;
// every pay() answers "user cancelled" (only the members the app uses).
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Pays an order. There is no Alipay here: pay() returns the cancelled result
 * "resultStatus={6001};memo={用户取消};result={}" (6001 = cancelled by the user, in the
 * resultStatus={..};memo={..};result={..} form the app's PayResult reads). Only a test may set
 * another answer, with setResultForTest.
 */
public class PayTask {

	private static final String CANCELLED = "resultStatus={6001};memo={用户取消};result={}";

	private static volatile String sResult = CANCELLED;

	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Blocking; the app calls it on a worker thread.
	 */
	public String pay(String orderInfo, boolean showPayLoading) {
		return sResult;
	}

	/**
	 * For tests only: the raw result the following pay() calls return; null restores "cancelled".
	 */
	public static void setResultForTest(String rawResult) {
		sResult = rawResult == null ? CANCELLED : rawResult;
	}
}
