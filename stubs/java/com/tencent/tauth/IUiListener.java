// Stand-in for the QQ connect SDK (com.tencent.tauth / com.tencent.connect, not served): a plain sign-in of
// the one QQ user of this phone, answered on the main looper (only the members the app uses).
package com.tencent.tauth;

/**
 * Result of a QQ sign-in or API call.
 */
public interface IUiListener {

	void onComplete(Object response);

	void onCancel();

	void onError(UiError error);
}
