/*
 * Keeps MyService running: on creation it starts MyService once and registers a receiver for the
 * system minute tick, which starts MyService again every minute. Any exception from startService
 * is swallowed in both places, so a failed start is silently retried on the next tick.
 */
package com.melnetor.swm;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class CoreService extends Service {


    private TickReceiver tr;

    @Override
    public void onCreate() {
        super.onCreate();

        tr = new TickReceiver();
        IntentFilter filter = new IntentFilter();
        // The system delivers TIME_TICK only to receivers registered in code, which is why the
        // registration happens here.
        filter.addAction("android.intent.action.TIME_TICK");
        registerReceiver(tr, filter);

        // 先启动一次myservice
        try{
            XApp.getInstance().startService(new Intent(XApp.getInstance(), MyService.class));
        }catch(Exception e){}
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }



    // 每分钟启动一次myservice，确保其在运行
    public static class TickReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            try{
                // Starting a service that is already running creates no second instance; Android
                // only delivers another start command to it.
                XApp.getInstance().startService(new Intent(XApp.getInstance(), MyService.class));
            }catch(Exception e){}
        }

    }

}
