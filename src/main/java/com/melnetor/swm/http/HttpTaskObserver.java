/*
 * Process-wide hub that delivers finished HttpTasks to registered HttpObservers on the main
 * thread. Static add and remove manage observers on the single instance. notifyUI posts a Runnable
 * to a main-looper Handler, and that Runnable marks the observable changed and broadcasts the
 * task.
 */
package com.melnetor.swm.http;

import android.os.Handler;
import android.os.Looper;

public class HttpTaskObserver extends HttpObservable {
    private static HttpTaskObserver ob = new HttpTaskObserver();
    private Handler handler;

    private HttpTaskObserver() {
        handler = new Handler(Looper.getMainLooper());
    }

    public static HttpTaskObserver instance() {
        return ob;
    }

    public static void add(HttpObserver observer) {
        ob.addObserver(observer);
    }

    public static void remove(HttpObserver observer) {
        ob.deleteObserver(observer);
    }

    public static void notifyUI(HttpTask task) {
        // A task with isNotifyUI cleared is dropped without posting anything.
        if (!task.isNotifyUI) return;

        ob._notifyUI(task);
    }

    private void _notifyUI(HttpTask task) {
        ObserverRunnable obr = new ObserverRunnable();
        obr.task = task;
        handler.post(obr);
    }

    private class ObserverRunnable implements Runnable {
        HttpTask task;

        @Override
        public void run() {
            HttpTaskObserver.this.setChanged();
            HttpTaskObserver.this.notifyObservers(task);
        }
    }
}
