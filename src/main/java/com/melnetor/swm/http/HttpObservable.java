package com.melnetor.swm.http;

import java.util.ArrayList;

/**
 * Observable for HttpObserver, in the manner of java.util.Observable: notifyObservers reaches the
 * observers only after setChanged, and clears the flag again.
 */
public class HttpObservable {
	private final ArrayList<HttpObserver> observers = new ArrayList<HttpObserver>();
	private boolean changed = false;

	protected HttpObservable() {
	}

	public synchronized void addObserver(HttpObserver observer) {
		if (observer != null && !observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public synchronized void deleteObserver(HttpObserver observer) {
		observers.remove(observer);
	}

	protected synchronized void setChanged() {
		changed = true;
	}

	/**
	 * Works on a copy of the list, so an observer may remove itself while being told.
	 */
	public void notifyObservers(HttpTask task) {
		HttpObserver[] list;
		synchronized (this) {
			if (!changed) {
				return;
			}
			changed = false;
			list = observers.toArray(new HttpObserver[observers.size()]);
		}
		for (HttpObserver observer : list) {
			observer.update(task);
		}
	}
}
