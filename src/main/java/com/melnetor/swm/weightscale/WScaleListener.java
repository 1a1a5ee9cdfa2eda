/*
 * Scale events; the service posts each one it sends onto the main thread.
 */
package com.melnetor.swm.weightscale;

public interface WScaleListener{
	public void onConnectFailed();
	public void onMatchFailed();
	public void onConnected();
	public void onReady();
	public void onDisconnected();
	public void onData(WScaleData pd);
}
