/*
 * Robolectric tests of the app lock. They cover app start scheduling a periodic job and
 * registering a screen receiver, and the job starting a foreground monitor that watches which
 * package is in front and opens PinLockActivity for listed ones. They also cover screen off and on
 * stopping and starting that monitor, and the PIN screen storing its outcome. The front app is
 * faked by adding usage stats. The verdict is read back from the "Lock" preference, which the
 * monitor writes from its own thread, so the tests poll for it rather than reading it once.
 */
package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.pinlock.PinLockActivity;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.service.AppService1;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.service.JobSchedulerService;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.service.ScreenStateReceiver;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.service.lollipopservice;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.utils.PinPrefs;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.utils.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class AppLockMonitorTest {
    /**
     * Starts one second in the past and is increased before each use, so every added usage event
     * is newer than all earlier ones.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private long lastUsed = System.currentTimeMillis() - 1000;

    /**
     * Reads "Lock" from the "pref" preferences, "0" if nothing has stored it; the monitor and
     * PinLockActivity both write it.
     */
    private String lock() {
        return app.getSharedPreferences("pref", 0).getString("Lock", "0");
    }

    /** The package comes to the front; waits at most 5 s for the monitor to store the lock. */
    private void inFront(String pkg, String lock) throws InterruptedException {
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder
                .newBuilder().setPackageName(pkg).setLastTimeUsed(++lastUsed).setFirstTimeStamp(lastUsed).setLastTimeStamp(lastUsed).build());
        // Checks every 100 ms, at most 50 times; the assert after it names the package whose value
        // never arrived.
        for (int i = 0; i < 50 && !lock().equals(lock); i++) {
            Thread.sleep(100);
        }
        assertEquals(pkg, lock, lock());
    }

    @Test
    public void appStartSchedulesTheJobAndRegistersTheScreenReceiverOnce() {
        // Phone(null) sets up no media folder; launching the launcher alone must schedule job 1
        // and register the receiver.
        new Phone(null).launchLauncher();
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(1);
        assertEquals(JobSchedulerService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());
        // Exactly one ScreenStateReceiver registration: a second one would count 2 and fail.
        assertEquals(1, shadowOf(app).getRegisteredReceivers().stream().filter(w -> w.getBroadcastReceiver() instanceof ScreenStateReceiver).count());
    }

    @Test
    public void jobStartsTheForegroundMonitorThatLocksListedApps() throws Exception {
        // onStartJob is called directly with no JobParameters; the service it starts is then built
        // from that same intent.
        Robolectric.buildService(JobSchedulerService.class).create().get().onStartJob(null);
        Intent started = shadowOf(app).getNextStartedService();
        // Makes com.home the home app, and writes com.locked straight into the lockedapps table as
        // the one locked package.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
                ShadowResolveInfo.newResolveInfo("Home", "com.home"));
        new PreferenceHelper(app).getWritableDatabase().execSQL("INSERT INTO lockedapps VALUES ('com.locked')");
        AppService1 service = Robolectric.buildService(AppService1.class, started).create().get();
        // The monitor is expected to run in the foreground with notification id 101.
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Home, locked app, then home again; the lock screen started for com.locked is looked for
        // only after this round.
        inFront("com.home", "False");
        inFront("com.locked", "True");
        inFront("com.home", "False");
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(PinLockActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("com.locked", lock.getStringExtra("Packagename"));
        // With valid_edapplock at 1 the verdicts are still written, but no lock screen may start.
        PinPrefs.save(app, "valid_edapplock", 1);
        inFront("com.locked", "True");
        inFront("com.home", "False");
        assertNull(shadowOf(app).getNextStartedActivity());
        // valid_edapplock goes back to 0, but login_type 2 must also keep the lock screen from
        // starting.
        PinPrefs.save(app, "valid_edapplock", 0);
        PinPrefs.save(app, "login_type", 2);
        inFront("com.locked", "True");
        inFront("com.home", "False");
        assertNull("no lock screen for an unknown login type", shadowOf(app).getNextStartedActivity());
        service.onDestroy();
        // The monitor thread is found by an AppService1$LockMonitor frame in its stack; each such
        // thread must end within 3 s of onDestroy.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (java.util.Arrays.stream(thread.getStackTrace()).anyMatch(f -> f.getClassName().endsWith("AppService1$LockMonitor"))) {
                thread.join(3000);
                assertFalse("the monitor ends with its service", thread.isAlive());
            }
        }
    }

    @Test
    public void destroyedLollipopServicePollsNoMore() throws Exception {
        // The lollipop service is started with action START and destroyed straight away.
        new PreferenceHelper(app).getWritableDatabase().execSQL("INSERT INTO lockedapps VALUES ('com.locked')");
        Intent start = new Intent(app, lollipopservice.class).putExtra("action", "START");
        Robolectric.buildService(lollipopservice.class, start).create().startCommand(0, 0).destroy();
        // Lock is still "0" here, so this returns at once; the 1.5 s sleep gives a poll that
        // should no longer run time to start a lock screen.
        inFront("com.locked", "0");
        Thread.sleep(1500);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void broadcast(String action) {
        // Idles the main looper so the receivers have run before the next step.
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenOffStopsTheMonitorAndScreenOnStartsIt() {
        // Screen off must stop AppService1; the screen on before valid_edapplock is saved as 1
        // must start nothing, and the one after must start exactly one.
        broadcast(Intent.ACTION_SCREEN_OFF);
        broadcast(Intent.ACTION_SCREEN_ON);
        PinPrefs.save(app, "valid_edapplock", 1);
        broadcast(Intent.ACTION_SCREEN_ON);
        assertEquals(AppService1.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(AppService1.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void lockScreenOfTheMonitorStoresWhetherTheRightPinWasEntered() {
        // Saves 1234 as the PIN that the digits tapped below must match.
        PinPrefs.save(app, "pin", "1234");
        Intent intent = new Intent(app, PinLockActivity.class).putExtra("Packagename", "com.locked");
        // Leaving with no PIN entered stores "False".
        Robolectric.buildActivity(PinLockActivity.class, intent).setup().pause().stop();
        assertEquals("False", lock());
        ActivityController<PinLockActivity> controller = Robolectric.buildActivity(PinLockActivity.class, intent).setup();
        // Taps the keys 1, 2, 3, 4; leaving after the right PIN stores "True" and sets RESULT_OK.
        for (int id : new int[]{R.id.lout_num1, R.id.lout_num2, R.id.lout_num3, R.id.lout_num4}) {
            controller.get().findViewById(id).performClick();
        }
        controller.pause().stop();
        assertEquals("True", lock());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
    }
}
