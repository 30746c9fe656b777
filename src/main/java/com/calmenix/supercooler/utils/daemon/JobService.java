/*
 * Schedules one periodic job and, on each run, asks DaemonService to start ControlService again if
 * it is absent; all the work happens synchronously inside onStartJob.
 */
package com.calmenix.supercooler.utils.daemon;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

/**
 * A periodic job (Android 5 and later) that starts ControlService again when it is not running.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobService extends android.app.job.JobService {
    /**
     * A fixed id means a second call to schedule replaces the earlier job instead of adding
     * another.
     */
    private static final int JOB_ID = 1;
    /**
     * The same 120 s as the alarm used before Android 5; Android 7 and later raise it to 15 min.
     */
    private static final long INTERVAL = 120 * 1000;

    public static void schedule(Context context) {
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, JobService.class))
                .setPeriodic(INTERVAL)
                .build();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(job);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        DaemonService.restartControlService(this);
        // Nothing keeps running after this call.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False: an interrupted run is not rescheduled, since the next periodic run repeats the
        // same check.
        return false;
    }
}
