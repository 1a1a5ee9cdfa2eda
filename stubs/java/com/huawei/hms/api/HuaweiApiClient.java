// Stand-in for Huawei HMS 2.x push (com.huawei.hms, not served): there are no Huawei Mobile Services
// here, so connecting fails as "service missing" and no push token is ever registered (only the members the app uses).
package com.huawei.hms.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A connection to HMS. connect() never succeeds here: each failed-listener is told (on the main
 * thread) that the service is missing, and the client stays disconnected.
 */
public class HuaweiApiClient {

	public interface ConnectionCallbacks {
		void onConnected();

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final List<OnConnectionFailedListener> failedListeners;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private HuaweiApiClient(Builder builder) {
		failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
	}

	public boolean isConnected() {
		return false;
	}

	public boolean isConnecting() {
		return false;
	}

	public void connect() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (OnConnectionFailedListener l : failedListeners) {
					l.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
				}
			}
		});
	}

	public static class Builder {

		private final List<Api> apis = new ArrayList<Api>();
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
		}

		public Builder addApi(Api api) {
			apis.add(api);
			return this;
		}

		/**
		 * Kept for form only: a connection is never made here, so they are never called.
		 */
		public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
			callbacks.add(callback);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		public HuaweiApiClient build() {
			return new HuaweiApiClient(this);
		}
	}
}
