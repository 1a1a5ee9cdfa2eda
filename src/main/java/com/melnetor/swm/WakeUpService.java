/*
 * Serves as a job scheduler entry point: when its job runs, it starts MyService with the wake-up
 * extra and, on platforms before M, also starts CoreService. onStartJob returns true, and the job
 * is finished on a later main-loop turn without asking for a reschedule.
 */
package com.melnetor.swm;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

public class WakeUpService extends JobService {
    /**
     * The identifier under which this job is scheduled; JobScheduler needs the same value to
     * replace or cancel the job.
     */
    public static final int jobId = 77000000 + 121823;

    @Override
    public boolean onStartJob(JobParameters params) {
        final Context ctxt = getBaseContext();
        try {
            Intent intent = new Intent(ctxt, MyService.class);
            // MyService.onStartCommand replays calendar events only when this extra equals "yes".
            intent.putExtra("IS_FROM_WAKE_UP_SERVICE", "yes");
            ctxt.startService(intent);
        } catch (Exception ex) {
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                getBaseContext().startService(new Intent(ctxt, CoreService.class));
            } catch (Exception ex) {
            }
        }

        // onStartJob runs on the main thread, so this Handler posts to the main looper, and
        // jobFinished runs only after the start requests above have been issued.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                boolean needsReschedule = false;

                jobFinished(params, needsReschedule);
            }
        });

        // If onStartJob returns true, you will need to call jobFinished
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // If onStopJob returns true, it will ask the JobManager to reschedule this job.
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
