package com.melnetor.swm.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melnetor.swm.XApp;

/**
 * Watches the home and recent-apps keys (ACTION_CLOSE_SYSTEM_DIALOGS) and marks the app as gone
 * to the background when either is pressed.
 */
public class HomeKeyListener {
	private static final String SYSTEM_REASON = "reason";
	private static final String SYSTEM_HOME_KEY = "homekey";
	private static final String SYSTEM_RECENT_APPS = "recentapps";

	private static BroadcastReceiver receiver;

	public static void init() {
		if (receiver != null) {
			return;
		}
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
					return;
				}
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (SYSTEM_HOME_KEY.equals(reason) || SYSTEM_RECENT_APPS.equals(reason)) {
					XApp.getInstance().onBackground();
				}
			}
		};
		XApp.getInstance().registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}
}
