/*
 * Logs the CalendarEvent carried in the received broadcast's "event" extra; a broadcast without
 * that extra gives null and makes toString throw.
 */
package com.melnetor.swm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melnetor.swm.common.WLog;
import com.melnetor.swm.model.CalendarEvent;

public class CalEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        CalendarEvent event = (CalendarEvent) intent
                .getSerializableExtra("event");
        WLog.debug(event.toString());
    }

}
