/*
 * Callback interface whose update method hands an HttpTask to an observer.
 */
package com.melnetor.swm.http;

/**
 * http 观察者接口
 *
 */
public interface HttpObserver {
	
	public void update(HttpTask task);

}
