/*
 * Phone keeps its own activity stack with one controller per activity. launch pauses and stops the
 * current top around setting up the new one. idle drops finished activities, hands results back
 * and resumes the activity below. After every launch and every act, idle runs the main looper
 * until it is quiet, then does what the app asked of the system: it destroys stopped services,
 * creates or restarts started ones, and launches activities that stacked activities started in the
 * app's own package. screen, act and the view lookups use the latest dialog's window first while
 * it shows.
 */
package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mediastore.MediaStoreProvider;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.videoService.VideoService;

/**
 * Does the phone's part that Robolectric leaves out: a media store holding the videos under a
 * folder, the app's services created, bound and started, activities started by the app brought
 * up and results handed back, and a user's taps. Files named "broken*" can't be played.
 */
public class Phone {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Bottom to top; top() is the last element.
     */
    public final ArrayList<Activity> stack = new ArrayList<>();
    /**
     * Each activity keeps the controller that built it, so later pause, stop, restart and destroy
     * go through it.
     */
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    /**
     * Only activities launched with a request code are here; when one finishes on top, its result
     * goes to the activity below.
     */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    /**
     * One instance per service class: later starts reuse it, and a stop removes it.
     */
    public final Map<Class<?>, Service> services = new HashMap<>();
    public VideoService videoService;

    public Phone(File videos) {
        // Native graphics look up their Java classes on first use: make that the main thread,
        // not one of Glide's.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        // Reset before the media store is set up, so no state from an earlier test leaks into this
        // one.
        resetStaticState();
        // Registers the provider under the "media" authority, which the MediaStore content URIs
        // use.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        if (videos != null) {
            MediaStoreProvider.addFolder(app.getContentResolver(), videos);
            markBroken(videos);
        }
        // Every source the shadow player opens reports a 10000 ms length and a preparation delay
        // of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // VideoService is created once here, and every bindService to it gets this same instance's
        // binder, so starting and binding reach one service.
        videoService = (VideoService) startService(new Intent(app, VideoService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VideoService.class),
                videoService.onBind(null));
    }

    /**
     * The player fails on files named "broken*" (a DataSource shows no path, so each is named).
     */
    private static void markBroken(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null for a missing or unreadable directory, which is treated as empty.
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                markBroken(file);
            } else if (file.getName().startsWith("broken")) {
                // Each broken file's path is registered on its own, so only those files fail to
                // open.
                ShadowMediaPlayer.addException(org.robolectric.shadows.util.DataSource.toDataSource(file.getPath()),
                        new IOException("cannot play"));
            }
        }
    }

    /**
     * The app's process-wide state starts anew for each run, as in a new process.
     */
    private void resetStaticState() {
        // The PlaybackState singleton and the static fields below outlive one activity in
        // Robolectric's single process, so each gets its starting value back.
        PlaybackState state = PlaybackState.getInstance();
        state.multiSelectMode = false;
        state.service = null;
        state.folder = null;
        state.currentItem = null;
        state.position = 0;
        state.needsRefresh = false;
        state.pendingPlay = false;
        state.selectedVideos = new ArrayList<>();
        state.videoQueue = new ArrayList<>();
        // Cleared so that a test can check that nothing has loaded before the grant.
        adapter.FolderAdapter.folders.clear();
        VideoListActivity.sortType = 0;
        BaseVideoActivity.serviceIntent = null;
        mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.activity.VideoLockFragment.refreshPending = false;
        // Puts the hidden folder under this run's external storage directory.
        mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.activity.ChooseVideosActivity.hiddenVideosPath = new File(android.os.Environment.getExternalStorageDirectory(), ".hiddenvideos").getPath();
        mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.service.lollipopservice.unlockedPackage = null;
    }

    private Service startService(Intent intent) {
        try {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            Service service = services.get(cls);
            // The service is created only on its first start; every start, the first included,
            // then reaches onStartCommand with flags and start id 0.
            if (service == null) {
                service = Robolectric.buildService(cls.asSubclass(Service.class), intent).create().get();
                services.put(cls, service);
            }
            service.onStartCommand(intent, 0, 0);
            return service;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity launch(Intent intent) {
        return launch(intent, null);
    }

    private Activity launch(Intent intent, Integer requestCode) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (!stack.isEmpty()) {
                // The old top is paused before the new activity is set up and stopped after it,
                // the order the platform uses when one activity replaces another.
                controllers.get(top()).pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            if (!stack.isEmpty()) {
                controllers.get(top()).stop();
            }
            Activity activity = controller.get();
            controllers.put(activity, controller);
            stack.add(activity);
            if (requestCode != null) {
                requestCodes.put(activity, requestCode);
            }
            // Idles straight away, so loads and starts begun during setup have finished when the
            // caller looks.
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity launchLauncher() {
        // Starts the activity the launcher intent names, as a tap on the home screen would.
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public Activity top() {
        return stack.get(stack.size() - 1);
    }

    /**
     * Lets a second or more pass on the main looper, until it and the app's background loads are
     * quiet, then follows what the app started, finished and stopped.
     */
    public void idle() {
        // Needs 10 rounds in a row with an idle looper and no loading thread. Each round moves
        // fake time 100 ms and sleeps 20 ms of real time for background threads. A busy round sets
        // the count back to 0, so work that keeps going keeps this waiting.
        for (int quiet = 0; quiet < 10; ) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            quiet = shadowOf(Looper.getMainLooper()).isIdle() && !loading() ? quiet + 1 : 0;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        Intent intent;
        // Stops are handled before starts, so a service stopped and started again in the same pass
        // ends up as a fresh instance.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            Service service = services.remove(classOf(intent));
            if (service != null) {
                service.onDestroy();
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            startService(intent);
        }
        // Walks a copy, since launch adds to the stack.
        for (Activity activity : new ArrayList<>(stack)) {
            ShadowActivity.IntentForResult started;
            while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                // Intents with no component, or one from another package, are taken from the queue
                // and dropped.
                if (started.intent.getComponent() != null && started.intent.getComponent().getPackageName().equals(app.getPackageName())) {
                    launch(started.intent, started.requestCode);
                }
            }
        }
        // Walks down from the top. A finished activity lower down is only destroyed. When the
        // removed one was on top (i equals the new size) and something lies below, that activity
        // gets the result if a request code was kept, then is restarted and resumed. idle runs
        // again for whatever the resume starts and returns, since the stack has changed.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i);
            if (activity.isFinishing()) {
                stack.remove(i);
                controllers.remove(activity).pause().stop().destroy();
                if (i > 0 && i == stack.size()) {
                    if (requestCodes.containsKey(activity)) {
                        shadowOf(stack.get(i - 1)).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
                                shadowOf(activity).getResultIntent());
                    }
                    controllers.get(top()).restart().resume();
                    idle();
                    return;
                }
            }
        }
    }

    /**
     * Whether a thread still loads videos or runs an AsyncTask's background work.
     */
    private static boolean loading() {
        // Looks at every live thread's stack for a frame of a class named starting with
        // video.VideoLoader, which covers its lambdas, or for a doInBackground method.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("video.VideoLoader") || frame.getMethodName().equals("doInBackground")) {
                    return true;
                }
            }
        }
        return false;
    }

    private Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private View window() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The showing dialog's window if there is one, otherwise the top activity's.
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /**
     * One step of a user: "Text" taps the view showing that text, "long:Text" long-presses it,
     * "menu:Title" picks an options-menu item, "type:text" types into the text field, "allow"
     * grants the permissions asked for, "back" presses back (on the dialog, if one shows).
     */
    public void act(String step) {
        Activity activity = top();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog takes back first; a latest dialog already dismissed is ignored.
        if (step.equals("back") && dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else if (step.equals("back")) {
            activity.onBackPressed();
        } else if (step.equals("allow")) {
            // Grants every permission of the last request, both to the shadow app and in the
            // results passed to the activity.
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            int[] results = new int[request.requestedPermissions.length];
            shadowOf(app).grantPermissions(request.requestedPermissions);
            java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        } else if (step.startsWith("menu:")) {
            // Builds a fresh menu through the activity's own create and prepare calls, so changes
            // made in prepare count.
            Menu menu = new MenuBuilder(activity);
            activity.onCreateOptionsMenu(menu);
            activity.onPrepareOptionsMenu(menu);
            MenuItem item = null;
            // If several items have the exact title, the last one wins.
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).getTitle().toString().equals(step.substring(5))) {
                    item = menu.getItem(i);
                }
            }
            if (item == null) {
                throw new AssertionError("no menu item " + step);
            }
            activity.onOptionsItemSelected(item);
        } else if (step.startsWith("type:")) {
            ((EditText) find("EditText")).setText(step.substring(5));
        } else {
            boolean longPress = step.startsWith("long:");
            View view = find(longPress ? step.substring(5) : step);
            View target = view;
            // Climbs from the matched view to the nearest clickable or long-clickable ancestor,
            // but stops at a direct child of an AdapterView.
            while (!target.isClickable() && !target.isLongClickable() && target.getParent() instanceof View
                    && !(target.getParent() instanceof AdapterView)) {
                target = (View) target.getParent();
            }
            // A row of a list that is not clickable gets an item click at its adapter position,
            // for long presses too.
            if (target.getParent() instanceof AdapterView && !target.isClickable()) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
            } else if (longPress) {
                // A long press that its listener leaves unhandled ends in a tap, as on a phone.
                if (!target.performLongClick()) {
                    target.performClick();
                }
            } else {
                target.performClick();
            }
        }
        idle();
    }

    /**
     * The views showing text (or described by it) in the window; "Text#2" is the second.
     */
    private View find(String text) {
        // Text after "#" is a 1-based index among the matches in tree order, so "Select#2" is the
        // second; with no "#", the first match is used.
        String[] parts = text.split("#");
        ArrayList<View> found = new ArrayList<>();
        findAll(window(), parts[0], found);
        int index = parts.length > 1 ? Integer.parseInt(parts[1]) - 1 : 0;
        if (found.size() <= index) {
            throw new AssertionError("nothing shows \"" + text + "\"\n" + screen());
        }
        return found.get(index);
    }

    private static void findAll(View view, String text, ArrayList<View> found) {
        // A view that isn't shown is skipped together with all its children.
        if (!view.isShown()) {
            return;
        }
        // Matches a whole text exactly, or a content description, or, for the key "EditText", any
        // edit field.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)
                || text.equals(String.valueOf(view.getContentDescription())) || text.equals("EditText") && view instanceof EditText) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findAll(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        // Clickable views with a description show it in parentheses, so tests can check buttons
        // such as "(Add videos)".
        if (view.getContentDescription() != null && view.isClickable()) {
            out.append('(').append(view.getContentDescription()).append(")\n");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Checked checkables get "[x] ", and edit fields show their text in brackets.
            out.append(view instanceof android.widget.Checkable && ((android.widget.Checkable) view).isChecked() ? "[x] " : "")
                    .append(view instanceof EditText ? "[" : "").append(((TextView) view).getText())
                    .append(view instanceof EditText ? "]" : "").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * The texts the screen shows, top window first, then the latest toast.
     */
    public String screen() {
        StringBuilder out = new StringBuilder("== " + top().getClass().getSimpleName() + " ==\n");
        if (top() instanceof androidx.appcompat.app.AppCompatActivity
                && ((androidx.appcompat.app.AppCompatActivity) top()).getSupportActionBar() != null) {
            out.append("title: ").append(((androidx.appcompat.app.AppCompatActivity) top()).getSupportActionBar().getTitle()).append('\n');
        }
        // The dialog's text comes first under its own marker, then the activity beneath it.
        if (window() != top().getWindow().getDecorView()) {
            collect(window(), out.append("-- dialog --\n"));
            out.append("-- under it --\n");
        }
        collect(top().getWindow().getDecorView(), out);
        // The latest toast stays in the text on later calls until another toast replaces it.
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }


    /**
     * Writes a PNG of the top window (needs GraphicsMode NATIVE).
     */
    public void screenshot(File png) throws IOException {
        View view = window();
        // At least 1 px each way, since createBitmap rejects a size of zero, which is what a view
        // not yet laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
