/*
 * Each run of the scheduled job starts AppService1, as a foreground service on API 26 and up,
 * where the service must then call startForeground soon after starting. The work is handed off at
 * once, so onStartJob returns false to mark the job finished, and onStopJob returning false asks
 * for no reschedule.
 */
package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class JobSchedulerService extends JobService {
    public boolean onStartJob(JobParameters jobParameters) {
        Log.i("JobSchedulerService", "My JobSchedulerService onStartJob");
        try {
            Intent intent = new Intent(this, AppService1.class);
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean onStopJob(JobParameters jobParameters) {
        Log.i("JobSchedulerService", "My JobSchedulerService onStopJob");
        return false;
    }
}
