/*
 * Registers a persisted periodic job, id 1, that runs JobSchedulerService on API 21 and up; a
 * period of zero or less becomes 1000 ms, and the platform may raise any period to its own
 * minimum. Any exception is printed only.
 */
package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.service;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

public class JobScheduleHelper {
    public static void schedulePeriodicJob(Application application, long periodMillis) {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                JobInfo.Builder periodic = new JobInfo.Builder(1, new ComponentName(application, JobSchedulerService.class)).setPeriodic(periodMillis <= 0 ? 1000 : periodMillis);
                // Persisting keeps the job across reboots, which needs the boot-completed
                // permission.
                periodic.setPersisted(true);
                ((JobScheduler) application.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(periodic.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
