/*
 * Runs a foreground service whose background thread checks about once a second which app is in
 * front and opens the PIN lock screen over any package stored in the locked-app table. A "Lock"
 * string in the "pref" shared preferences works as a latch: it is set to "True" when a locked
 * package is matched and set back to "False" by handleHomeMatch when the home launcher's package
 * is in front, so one visit to a locked app launches the lock screen once. onCreate must run
 * first, since it sets both context fields the thread reads.
 */
package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.TreeMap;

import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.pinlock.PinLockActivity;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.utils.PinPrefs;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.utils.PreferenceHelper;

public class AppService1 extends Service {

    /**
     * Both this field and context are set to the service itself in onCreate, before the monitor
     * thread starts, so the thread never sees them null.
     */
    Context appContext;
    // Set when the service is destroyed; the monitor's loop ends on its next pass.
    volatile boolean destroyed;

    // Polls the foreground app once a second and shows the PIN lock for locked packages.
    class LockMonitor implements Runnable {
        LockMonitor() {
        }

        /**
         * Runs until onDestroy. Each pass picks the PIN screen intent by login_type,
         * finds the foreground package, clears the latch if home is in front, then checks the
         * stored locked packages.
         */
        public void run() {
            while (!destroyed) {
                Intent intent;
                if (PinPrefs.getInt(context, "login_type") == 0) {
                    intent = new Intent(AppService1.this, PinLockActivity.class);
                } else if (PinPrefs.getInt(context, "login_type") == 1) {
                    intent = new Intent(context, PinLockActivity.class);
                } else {
                    intent = null;
                }
                // Any other login_type has no lock screen: nothing is launched, the monitor goes on.
                if (intent != null)
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // On API 21 and up the package comes from usage stats through getForegroundApp;
                // older versions take the top activity of the first running task.
                String packageName = Build.VERSION.SDK_INT >= 21 ? getForegroundApp() : activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                // Resolves which package handles the home intent; when that package is in front,
                // the latch is reset to "False" so the next visit to a locked app locks again.
                handleHomeMatch(context.getPackageManager().resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName, packageName);
                // A new helper is opened on each pass and closed in both branches below, so no
                // database handle is held between passes.
                PreferenceHelper helper = new PreferenceHelper(appContext);
                helper.open();
                // Rows of "getapppackage" hold the locked package names in the "packagename"
                // column.
                Cursor cursor = helper.getCursor("getapppackage");
                cursor.moveToFirst();
                if (cursor == null || cursor.getCount() <= 0 || !cursor.moveToFirst()) {
                    cursor.close();
                    helper.close();
                    // Each branch sleeps 1000 ms, which sets the polling rate to roughly one pass
                    // per second plus the time a pass takes.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    do {
                        // Matching ignores case, and the latch must read exactly "False".
                        // getPreference returns "0" for a missing key, so on a fresh install
                        // nothing is locked until the home screen has been seen in front once and
                        // has written "False".
                        if (packageName.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("packagename"))) && getPreference("Lock").equalsIgnoreCase("False")) {
                            // The latch is set before the launch check, so later passes while the
                            // same app stays in front do not relaunch; it is set even when
                            // valid_edapplock is nonzero or no intent exists, and then nothing
                            // launches until home resets it.
                            putPreference("Lock", "True");
                            if (PinPrefs.getInt(AppService1.this, "valid_edapplock") == 0 && intent != null) {
                                intent.putExtra("Packagename", packageName);
                                context.startActivity(intent);
                            }
                        }
                    } while (cursor.moveToNext());
                    cursor.close();
                    helper.close();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    Context context;

    /**
     * Used below API 26; any error is printed and swallowed, so onCreate still goes on to start
     * the monitor thread.
     */
    private void startForegroundCompat() {
        try {
            Notification notification = new Notification();
            notification.flags |= 0;
            startForeground(0, notification);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        this.appContext = this;
        this.context = this;
        // From API 26 a started foreground service must call startForeground with a notification
        // on a channel; NotificationHelper builds it and 101 is its id.
        if (Build.VERSION.SDK_INT >= 26) {
            startForeground(101, new NotificationHelper(this).getNotification());
        } else {
            startForegroundCompat();
        }
        // A new monitor thread is started on each onCreate; it stops only after onDestroy sets
        // destroyed.
        new Thread(new LockMonitor()).start();
    }

    /**
     * commit writes synchronously, so the monitor thread's next getPreference sees the new value.
     */
    public void putPreference(String key, String value) {
        SharedPreferences.Editor edit = this.context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
        edit.putString(key, value);
        edit.commit();
    }

    public String getPreference(String key) {
        return this.context.getSharedPreferences("pref", Context.MODE_PRIVATE).getString(key, "0");
    }

    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }
    /**
     * START_NOT_STICKY means the system does not recreate the service after killing it; monitoring
     * starts in onCreate, not here.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_NOT_STICKY;
    }

    /**
     * Queries daily usage stats over the last 1,000,000 ms (about 16.7 minutes) and keys them by
     * last-used time in a TreeMap, so lastKey gives the most recently used package; entries with
     * equal times overwrite each other. Returns "NULL" when no stats come back; below API 21 it
     * takes the first running process name.
     */
    public String getForegroundApp() {
        String packageName;
        if (Build.VERSION.SDK_INT >= 21) {
            UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            long currentTimeMillis = System.currentTimeMillis();
            List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, currentTimeMillis - 1000000, currentTimeMillis);
            packageName = "NULL";
            if (queryUsageStats != null && queryUsageStats.size() > 0) {
                TreeMap<Long, UsageStats> treeMap = new TreeMap<>();
                for (UsageStats usageStats : queryUsageStats) {
                    treeMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (!treeMap.isEmpty()) {
                    packageName = treeMap.get(treeMap.lastKey()).getPackageName();
                }
            }
        } else {
            packageName = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses().get(0).processName;
        }
        Log.e("adapter", "Current App in foreground is: " + packageName);
        return packageName;
    }

    /**
     * Returns true when the home package is in front, writing "False" only if the latch is not
     * already "False", which avoids a disk write on every pass spent at home.
     */
    public boolean handleHomeMatch(String homePackage, String foregroundPackage) {
        if (homePackage.equals(foregroundPackage)) {
            if (!getPreference("Lock").equalsIgnoreCase("False")) {
                putPreference("Lock", "False");
            }
            Log.e("current home page set", "true");
            return true;
        }
        return false;
    }
}
