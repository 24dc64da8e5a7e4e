/*
 * Stops the lock service when the screen goes off and starts it again when the screen comes on,
 * unless valid_edapplock is 1. API 22 uses lollipopservice and every other version uses
 * AppService1.
 */
package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.utils.PinPrefs;

public class ScreenStateReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent;
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            if (Build.VERSION.SDK_INT == 22) {
                serviceIntent = new Intent(context, lollipopservice.class);
            } else {
                serviceIntent = new Intent(context, AppService1.class);
            }
            // For lollipopservice, stopping runs its onDestroy, which cancels the polling timer.
            context.stopService(serviceIntent);
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON) && PinPrefs.getInt(context, "valid_edapplock") != 1) {
            if (Build.VERSION.SDK_INT == 22) {
                // The "START" action makes lollipopservice create its polling timer if none is
                // running.
                context.startService(new Intent(context, lollipopservice.class).putExtra("action", "START"));
            } else {
                context.startService(new Intent(context, AppService1.class));
            }
        }
    }
}
