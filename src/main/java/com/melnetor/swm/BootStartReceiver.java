package com.melnetor.swm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keep-alive: on boot (manifest) and on every TIME_TICK (registered by MyService) it starts
 * MyService and CoreService; starting a service that already runs only redelivers the intent.
 */
public class BootStartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            context.startService(new Intent(context, MyService.class));
        } catch (Exception e) {
        }
        try {
            context.startService(new Intent(context, CoreService.class));
        } catch (Exception e) {
        }
    }
}
