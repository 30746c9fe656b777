/*
 * Robolectric tests for the two paths that bring ControlService back: DaemonService, started when
 * ControlService is created, and a periodic job that ControlService schedules for JobService. Both
 * must start ControlService when the activity manager does not list it, and start nothing once
 * controlServiceRunning() has listed it. Started-service intents are consumed one at a time from
 * the application's queue, which is why the job test clears it first.
 */
package com.calmenix.supercooler.utils.daemon;

import android.app.ActivityManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.calmenix.supercooler.service.ControlService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.calmenix.supercooler.service") // ControlServiceTest's sandbox
public class KeepAliveTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // ControlService's start hands on to both keep-alive parts.
        Robolectric.buildService(ControlService.class).create();
    }

    void controlServiceRunning() {
        // Only the component is set, which is what the running check compares against
        // ControlService.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, ControlService.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Collections.singletonList(info));
    }

    String nextStartedService() {
        Intent next = shadowOf(app).getNextStartedService();
        // Null means no further service was started since the last read.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void daemonServiceRestartsControlServiceOnlyWhenNotRunning() {
        // The first queued start is the DaemonService that ControlService's creation requested.
        Intent daemon = shadowOf(app).getNextStartedService();
        assertEquals(DaemonService.class.getName(), daemon.getComponent().getClassName());
        // With no running services listed, the first start command restarts ControlService.
        ServiceController<DaemonService> s = Robolectric.buildService(DaemonService.class, daemon).create().startCommand(0, 1);
        assertEquals(ControlService.class.getName(), nextStartedService());
        controlServiceRunning();
        s.startCommand(0, 2);
        // Once ControlService is listed as running, a second start command starts nothing.
        assertNull(nextStartedService());
    }

    @Test
    public void scheduledJobRestartsControlServiceOnlyWhenNotRunning() {
        // The job that ControlService's creation scheduled is the only pending one, and it is
        // periodic.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        assertTrue(job.isPeriodic());
        assertEquals(JobService.class.getName(), job.getService().getClassName());
        // Clearing the queue drops the DaemonService start, so the next read shows only what the
        // job did.
        shadowOf(app).clearStartedServices();
        JobService s = Robolectric.buildService(JobService.class).create().get();
        // onStartJob returns false here and takes a null JobParameters without failing.
        assertFalse(s.onStartJob(null));
        assertEquals(ControlService.class.getName(), nextStartedService());
        controlServiceRunning();
        s.onStartJob(null);
        assertNull(nextStartedService());
    }
}
