/*
 * Polls for the foreground app every 500 ms on a Timer thread, after a START command, and opens
 * the PIN lock screen when that app is one of the locked packages read in onCreate. While
 * UnlockPrefs reads false, every poll that finds a locked package in front launches the lock
 * screen again and records the package in the static unlockedPackage. Once the flag reads true,
 * each poll keeps it only while that package or this app is in front and clears it as soon as
 * anything else is, so the next visit locks again. Any action other than START stops the timer and
 * the service.
 */
package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.service;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.pinlock.PinLockActivity;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.utils.PinPrefs;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.utils.PreferenceHelper;

public class lollipopservice extends Service {
    UnlockPrefs unlockPrefs;

    /**
     * Used as a set, every value being true; it is filled only in onCreate, so packages added to
     * the table later are not seen until the service is created again.
     */
    HashMap<String, Boolean> lockedPackages;

    Timer timer;
    /**
     * Static, so it is shared by every instance in the process; null means no locked package has
     * been matched yet.
     */
    public static String unlockedPackage = null;

    public class PollTask extends TimerTask {
        PollTask() {
        }

        public void run() {
            lollipopservice.this.checkForegroundApp();
        }
    }

    /**
     * Same approach as AppService1.getForegroundApp: the most recently used package in the last
     * 1,000,000 ms, or "NULL" when there are no stats.
     */
    private String getForegroundPackage() {
        if (Build.VERSION.SDK_INT < 21) {
            return ((ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity.getPackageName();
        }
        UsageStatsManager usageStatsManager = (UsageStatsManager) getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
        long currentTimeMillis = System.currentTimeMillis();
        List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, currentTimeMillis - 1000000, currentTimeMillis);
        if (queryUsageStats != null && queryUsageStats.size() > 0) {
            TreeMap<Long, UsageStats> treeMap = new TreeMap<>();
            for (UsageStats usageStats : queryUsageStats) {
                treeMap.put(usageStats.getLastTimeUsed(), usageStats);
            }
            if (treeMap.isEmpty()) {
                return "NULL";
            }
            return treeMap.get(treeMap.lastKey()).getPackageName();
        }
        return "NULL";
    }

    /**
     * login_type 0 adds a "num" extra of "4", login_type 1 adds nothing, and any other value
     * returns null so no lock screen is launched.
     */
    public Intent createPinLockIntent() {
        Intent intent = null;
        if (PinPrefs.getInt(getApplicationContext(), "login_type") == 0) {
            intent = new Intent(getApplicationContext(), PinLockActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("num", "4");
            intent.putExtras(bundle);
        } else if (PinPrefs.getInt(getApplicationContext(), "login_type") == 1) {
            intent = new Intent(getApplicationContext(), PinLockActivity.class);
        }
        return intent;
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Duplicate package names collapse into one key; any exception while reading is swallowed and
     * the entries read so far are returned, possibly none.
     */
    public HashMap<String, Boolean> loadLockedPackages() {
        HashMap<String, Boolean> hashMap = new HashMap<>();
        PreferenceHelper preferenceHelper = new PreferenceHelper(getApplicationContext());
        preferenceHelper.open();
        try {
            Cursor cursor = preferenceHelper.getCursor("getapppackage");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    hashMap.put(cursor.getString(cursor.getColumnIndex("packagename")), true);
                } while (cursor.moveToNext());
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception unused) {
        }
        preferenceHelper.close();
        return hashMap;
    }

    public void onCreate() {
        super.onCreate();
        this.unlockPrefs = new UnlockPrefs(getApplicationContext());
        this.lockedPackages = new HashMap<>();
        this.lockedPackages = loadLockedPackages();
    }

    /**
     * A stopped service polls no more: its timer is cancelled.
     */
    public void onDestroy() {
        super.onDestroy();
        if (this.timer != null) {
            this.timer.cancel();
        }
    }

    public void checkForegroundApp() {
        // The whole body sits in a try because an exception escaping a TimerTask would end the
        // Timer thread and every later poll.
        try {
            if (this.unlockPrefs.isUnlocked()) {
                String foregroundPackage = getForegroundPackage();
                System.out.println("=====Unlockk**************=========" + unlockedPackage + "====" + foregroundPackage);
                // With no recorded package, the unlocked flag is cleared at once and the next poll
                // runs the locking branch.
                if (unlockedPackage == null) {
                    this.unlockPrefs.setUnlocked(false);
                } else if (!unlockedPackage.equalsIgnoreCase(foregroundPackage) && !foregroundPackage.equalsIgnoreCase(getPackageName())) {
                    this.unlockPrefs.setUnlocked(false);
                    System.out.println("=====Unlockk=========");
                }
            } else {
                String foregroundPackage = getForegroundPackage();
                System.out.println("======>>>><<<<<====" + foregroundPackage);
                if (foregroundPackage != null && this.lockedPackages.size() > 0 && this.lockedPackages.containsKey(foregroundPackage)) {
                    Intent pinLockIntent = createPinLockIntent();
                    if (pinLockIntent != null) {
                        pinLockIntent.putExtra("Packagename", foregroundPackage);
                        pinLockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(pinLockIntent);
                    }
                    // Recorded even when no intent was built, so the unlocked branch still has a
                    // package to compare against.
                    unlockedPackage = foregroundPackage;
                }
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Does nothing when no timer exists; otherwise cancels it, drops queued tasks, nulls it so a
     * later START makes a new one, and stops this service, whose onDestroy then finds the timer
     * null.
     */
    public void stopTimer() {
        try {
            if (this.timer != null) {
                this.timer.cancel();
                this.timer.purge();
                this.timer = null;
                stopService(new Intent(getApplicationContext(), lollipopservice.class));
            }
        } catch (Exception unused) {
        }
    }

    /**
     * On a sticky restart the intent is null, getStringExtra throws, the catch leaves action null
     * and it defaults to "START", so polling resumes after the system recreates the service.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = null;
        try {
            action = intent.getStringExtra("action");
        } catch (Exception unused) {
        }
        if (action == null) {
            action = "START";
        }
        if (action.equalsIgnoreCase("START")) {
            System.out.println("=======Timertask==" + this.timer);
            // A repeated START while a timer exists adds no second polling task.
            if (this.timer == null) {
                this.timer = new Timer();
                // First poll after 500 ms, then every 500 ms; at a fixed rate, late runs are
                // followed by quicker ones to keep the average rate.
                this.timer.scheduleAtFixedRate(new PollTask(), 500, 500);
            }
        } else {
            stopTimer();
        }
        Log.e("==>", "START_STICKY");
        // START_STICKY asks the system to recreate the service after killing it, which leads back
        // to the default START path above.
        return START_STICKY;
    }
}
