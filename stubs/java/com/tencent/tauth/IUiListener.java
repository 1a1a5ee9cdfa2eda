// Stand-in for the QQ connect SDK (com.tencent.tauth / com.tencent.connect, not served): QQ sign-in is
// not available here, so sign-in answers cancelled and nobody is ever signed in (only the members the app uses).
package com.tencent.tauth;

/**
 * Result of a QQ sign-in or API call.
 */
public interface IUiListener {

	void onComplete(Object response);

	void onCancel();

	void onError(UiError error);
}
