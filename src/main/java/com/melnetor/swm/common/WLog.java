package com.melnetor.swm.common;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log; debug() logs under the app tag.
 */
public class WLog {
	private static final String TAG = "swm";

	public static void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
