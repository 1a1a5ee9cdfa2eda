/*
 * Checked exception whose message-taking constructors write the text to the error log under a
 * fixed tag.
 */
package com.daltenex.utils.net;

import android.util.Log;

class NetServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetServiceException() {
        super();
    }
    public NetServiceException(String err) {
        Log.e("leeErr", err);
    }

    /**
     * This form also prints the cause's stack trace to standard error.
     */
    public NetServiceException(String err, Exception e) {
        Log.e("leeErr", err);
        e.printStackTrace();
    }
}
