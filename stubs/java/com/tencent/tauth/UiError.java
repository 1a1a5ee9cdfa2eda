// Stand-in for the QQ connect SDK (com.tencent.tauth / com.tencent.connect, not served): QQ sign-in is
// not available here, so sign-in answers cancelled and nobody is ever signed in (only the members the app uses).
package com.tencent.tauth;

/**
 * An error from a QQ call.
 */
public class UiError {

	public final int errorCode;
	public final String errorMessage;

	public UiError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
}
