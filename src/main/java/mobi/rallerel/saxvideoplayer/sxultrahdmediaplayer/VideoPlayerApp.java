package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.service.JobScheduleHelper;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.service.ScreenStateReceiver;

/**
 * Starts the app-lock monitor once, when the app starts: the periodic job and the screen on/off
 * receiver.
 */
public class VideoPlayerApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        JobScheduleHelper.schedulePeriodicJob(this, 0);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(new ScreenStateReceiver(), filter);
    }
}
