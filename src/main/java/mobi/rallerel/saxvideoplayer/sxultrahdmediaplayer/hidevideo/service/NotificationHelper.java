/*
 * Builds, once at construction, the notification that AppService1 passes to startForeground on API
 * 26 and up. On those versions it first creates a low-importance channel, because a notification
 * posted to a missing channel is not shown. The notification shows a custom RemoteViews layout
 * whose clickable view opens this app's own launch intent in a fresh task. getNotification returns
 * the instance built in the constructor.
 */
package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.R;

public class NotificationHelper {
    Notification.Builder builder;
    Notification notification;

    public NotificationHelper(Context context) {
        this.notification = buildNotification(context);
    }

    @SuppressLint({"WrongConstant"})
    private Notification buildNotification(Context context) {
        Intent launchIntentForPackage = null;
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("my_channel_02", "Protecting", NotificationManager.IMPORTANCE_LOW));
            this.builder = new Notification.Builder(context, "my_channel_02");
        } else {
            this.builder = new Notification.Builder(context);
        }
        // The layout's view with id notification is the click target set on each path below.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notifaction_view);
        // Both catch branches repeat the same build steps, so a notification is built and returned
        // on every path.
        try {
            launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            try {
                launchIntentForPackage.putExtra("notification", true);
                // NEW_TASK with CLEAR_TASK clears any existing task of the app before the launch
                // activity starts.
                launchIntentForPackage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                this.builder.setSmallIcon(R.mipmap.ic_launcher);
                // The request code is the current time cut to an int, so each build usually gets
                // its own PendingIntent instead of updating an earlier one with the same code.
                remoteViews.setOnClickPendingIntent(R.id.notification, PendingIntent.getActivity(context, (int) System.currentTimeMillis(), launchIntentForPackage, PendingIntent.FLAG_UPDATE_CURRENT));
                this.builder.setContent(remoteViews);
                this.builder.setAutoCancel(true);
                this.builder.setOngoing(true);
                this.builder.setWhen(System.currentTimeMillis());
                this.notification = this.builder.build();
                this.notification.flags = 0;
                return this.notification;
            } catch (Exception e) {
                e.printStackTrace();
                this.builder.setSmallIcon(R.mipmap.ic_launcher);
                remoteViews.setOnClickPendingIntent(R.id.notification, PendingIntent.getActivity(context, (int) System.currentTimeMillis(), launchIntentForPackage, PendingIntent.FLAG_UPDATE_CURRENT));
                this.builder.setContent(remoteViews);
                this.builder.setAutoCancel(true);
                this.builder.setOngoing(true);
                this.builder.setWhen(System.currentTimeMillis());
                this.notification = this.builder.build();
                this.notification.flags = 0;
                return this.notification;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.builder.setSmallIcon(R.mipmap.ic_launcher);
            remoteViews.setOnClickPendingIntent(R.id.notification, PendingIntent.getActivity(context, (int) System.currentTimeMillis(), launchIntentForPackage, PendingIntent.FLAG_UPDATE_CURRENT));
            this.builder.setContent(remoteViews);
            this.builder.setAutoCancel(true);
            this.builder.setOngoing(true);
            this.builder.setWhen(System.currentTimeMillis());
            this.notification = this.builder.build();
            this.notification.flags = 0;
            return this.notification;
        }
    }

    public Notification getNotification() {
        return this.notification;
    }
}
