/*
 * Runs the app's video list against a temporary Movies folder and checks what it shows and does:
 * row order and text, hidden ads, sort and grid menus, multi-selection with share and delete, the
 * per-row option sheet, and the radio button tint. setUp writes the files before each test. open()
 * builds a new Phone over them, answers a permission request only if the launcher made one, taps
 * the folder and returns the list activity, so each test calls open() before using phone. Most
 * checks read the RecyclerView, the intents the activity started or the layout manager directly,
 * and phone.screen() doubles as the failure message.
 */
package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.color.MaterialColors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import widget.MaterialRadioButton;

/** The video list of a folder holding a (2 KB), b (3 KB) and c (1 KB), opened from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class VideoListScreenTest {
    /**
     * JUnit gives each test a fresh folder and removes it afterwards, so the deletes and renames
     * one test makes never reach the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File movies;
    private Phone phone;

    @Before
    public void setUp() throws IOException {
        // The folder name is what open() taps and what the list shows as its title, hence the
        // "title: Movies" checks.
        movies = folder.newFolder("Movies");
        write("a.mp4", 2048);
        write("b.mp4", 3072);
        write("c.mkv", 1024);
    }

    private void write(String name, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(movies, name))) {
            // The bytes are zeros; only the lengths matter. By size b (3072) > a (2048) > c
            // (1024), which gives "bac", while by name the order is a, b, c.
            out.write(new byte[size]);
        }
    }

    private Activity open() {
        // A new Phone on each call, so a second open() starts again from the launcher, and what it
        // shows must come from state the app kept rather than from the old activity.
        phone = new Phone(movies);
        if (shadowOf(phone.launchLauncher()).getLastRequestedPermission() != null) {
            phone.act("allow");
        }
        phone.act("Movies");
        // Passing the screen text as the message prints the whole screen when the top activity is
        // wrong.
        assertTrue(phone.screen(), phone.top() instanceof VideoListActivity);
        return phone.top();
    }

    private void shows(String text) {
        // A plain substring test, so callers end the text with "\n" to rule out longer lines such
        // as "title: Movies 2".
        assertTrue(phone.screen(), phone.screen().contains(text));
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    /** The titles the list shows, in order. */
    private static String titles(Activity activity) {
        StringBuilder out = new StringBuilder();
        // Only laid-out child views are read; all three rows fit here. Titles are joined with no
        // separator, so "bac" means b, a, c and "abclip" means a, b, clip.
        for (int i = 0; i < list(activity).getChildCount(); i++) {
            out.append(((TextView) list(activity).getChildAt(i).findViewById(R.id.txtVideoTitle)).getText());
        }
        return out.toString();
    }

    /** What the share chooser that the activity started offers. */
    private static Intent sent(Activity activity) {
        // Takes the next intent off the started-activity queue and unwraps the one inside the
        // chooser; a test that has started nothing gets null and fails with a
        // NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static int columns(Activity activity) {
        // The cast throws ClassCastException while the list is not a grid, so only call this after
        // "Grid view".
        return ((GridLayoutManager) list(activity).getLayoutManager()).getSpanCount();
    }

    /** The activity goes to the background and comes back, as when another screen was on top. */
    private void away(Activity activity) {
        // Drives pause, stop, restart, start and resume by hand with no other activity involved,
        // then idles the looper so any work the app posts on coming back has run before the test
        // reads the list.
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(activity);
        in.callActivityOnStop(activity);
        in.callActivityOnRestart(activity);
        in.callActivityOnStart(activity);
        in.callActivityOnResume(activity);
        phone.idle();
    }

    @Test
    public void listShowsRowsInStoredSortAdsHiddenAndNothingPlaying() {
        // Stored before launch; with this value the list must come up in the same b, a, c order
        // that "Sort by size" gives in another test.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("sort_type", 2).commit();
        Activity activity = open();
        assertEquals("bac", titles(activity));
        shows("title: Movies\n");
        // The row shows the title without its extension, the folder, and 2048 bytes as 2.0 KB.
        shows("a\n/Movies     2.0 KB\n");
        assertEquals(View.GONE, activity.findViewById(R.id.cv_native_ad).getVisibility());
        // Casts the latest dialog to ProgressDialog, so this assumes the last dialog created was
        // the progress one; with the ad stubs never filling, it must already be closed.
        assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
        phone.act("menu:Go to playing");
        // Nothing has been played in this test, so the menu item may only toast.
        assertEquals("No video playing", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noAdDialogOnceTheScreenIsGone() {
        open();
        // Counts the dialogs shown so far, then creates a second list activity and destroys it at
        // once. The ad stubs post their "no fill" to the main looper, so idling delivers it after
        // the destroy, and the count must not grow.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(VideoListActivity.class).setup().pause().stop().destroy();
        phone.idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void menuSortsAreKeptOnReturnAndAfterRestart() {
        Activity activity = open();
        assertEquals("abc", titles(activity));
        phone.act("menu:Sort by size");
        assertEquals("bac", titles(activity));
        // The menu title uses an en dash and must match it exactly.
        phone.act("menu:Sort by name Z–A");
        assertEquals("cba", titles(activity));
        // Z–A must survive both going to the background and a fresh launch from the launcher.
        away(activity);
        assertEquals("cba", titles(activity));
        assertEquals("cba", titles(open()));
    }

    @Test
    public void gridSwitchIsKeptAndColumnsFollowOrientation() {
        Activity activity = open();
        phone.act("menu:Grid view");
        // A grid has 2 columns in portrait and 4 in landscape.
        assertEquals(2, columns(activity));
        Configuration land = new Configuration(activity.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Calls the handler directly without recreating the activity, to check the in-place
        // change; the qualifiers below then check that a freshly created activity reads landscape
        // itself and is still a grid.
        activity.onConfigurationChanged(land);
        assertEquals(4, columns(activity));
        RuntimeEnvironment.setQualifiers("+land");
        activity = open();
        assertEquals(4, columns(activity));
        phone.act("menu:List view");
        assertFalse(list(activity).getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void selectionCountsSharesAndLeavesWithBackOrUp() {
        Activity activity = open();
        // Long presses a and b start selecting; tapping c adds it (3) and tapping it again removes
        // it (2).
        phone.act("long:a");
        phone.act("long:b");
        phone.act("c");
        shows("title: 3 video\n");
        phone.act("c");
        shows("title: 2 video\n");
        phone.act("menu:Share");
        Intent send = sent(activity);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        String uris = String.valueOf(send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        // Both uris go through the app's FileProvider authority (package name plus ".provider"), a
        // first and b second; \S* lets any path come before /Movies.
        assertTrue(uris, uris.matches("\\[content://" + activity.getPackageName() + "\\.provider/\\S*/Movies/a\\.mp4, \\S*/Movies/b\\.mp4]"));
        // Both back and "Navigate up" must end selection mode and bring the folder title back.
        phone.act("back");
        shows("title: Movies\n");
        phone.act("long:a");
        phone.act("Navigate up");
        shows("title: Movies\n");
    }

    @Test
    public void selectionDeleteAsksThenDeletesAndTheListFollows() {
        Activity activity = open();
        phone.act("long:a");
        phone.act("long:c");
        phone.act("menu:Delete");
        // The question carries the count of selected videos, here a and c.
        shows("Delete 2 video ?");
        phone.act("Delete");
        assertFalse(new File(movies, "a.mp4").exists() || new File(movies, "c.mkv").exists());
        assertEquals("b", titles(activity));
        shows("title: Movies\n");
        // Sorting again after the delete must not bring back the removed rows.
        phone.act("menu:Sort by name Z–A");
        assertEquals("b", titles(activity));
    }

    @Test
    public void deleteCancelledOrOfAFileThatCannotGoKeepsTheList() {
        Activity activity = open();
        phone.act("long:a");
        phone.act("menu:Delete");
        phone.act("Cancel");
        assertTrue(new File(movies, "a.mp4").exists());
        assertEquals("abc", titles(activity));
        File b = new File(movies, "b.mp4");
        // Replaces b.mp4 with a non-empty directory of the same name, so File.delete fails on it.
        // "More#2" opens the option sheet of the second row, which is b; the first "Delete" picks
        // the sheet entry and the second confirms, and the list must still hold all three.
        assertTrue(b.delete() && new File(b, "x").mkdirs());
        phone.act("More#2");
        phone.act("Delete");
        phone.act("Delete");
        assertEquals("abc", titles(activity));
    }

    @Test
    public void optionSheetSharesRenamesKeepingTheExtensionAndShowsInfo() {
        Activity activity = open();
        phone.act("More#2");
        phone.act("Share");
        Intent send = sent(activity);
        // A single file goes out as ACTION_SEND with one stream, not as the multiple-send intent.
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/Movies/b.mp4"));
        phone.act("More#3");
        phone.act("Rename");
        // Only the base name is typed, so the file must keep its .mkv and become clip.mkv.
        phone.act("type:clip");
        phone.act("OK");
        assertTrue(new File(movies, "clip.mkv").exists() && !new File(movies, "c.mkv").exists());
        assertEquals("abclip", titles(activity));
        phone.act("More#3");
        phone.act("Info");
        // The info dialog lists name, full path, format taken from the extension, and 1024 bytes
        // as 1.0 KB.
        shows("-- dialog --\nclip\nLocation\n" + new File(movies, "clip.mkv").getPath() + "\nFormat\nmkv\nSize\n1.0 KB\n");
    }

    @Test
    public void singleDeleteThenReturnKeepsSortingAndSelectionWorking() {
        Activity activity = open();
        // "More" with no number opens the sheet of the first row, a.
        phone.act("More");
        phone.act("Delete");
        shows("Delete a ?");
        phone.act("Delete");
        assertFalse(new File(movies, "a.mp4").exists());
        assertEquals("bc", titles(activity));
        // The shared PlaybackState folder must also drop the deleted video, not just the adapter.
        assertEquals(2, PlaybackState.getInstance().folder.getVideos().size());
        away(activity);
        phone.act("menu:Sort by name Z–A");
        assertEquals("cb", titles(activity));
        // After the delete, selection must still count from one.
        phone.act("long:b");
        shows("title: 1 video\n");
    }

    @Test
    public void radioButtonTintFollowsThemeStatesWhileOn() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppThemeLightBasic0);
        // Built with the attribute set to false, so at first no tint list may be set; switching it
        // on adds one and switching it off removes it again.
        MaterialRadioButton button = new MaterialRadioButton(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.useMaterialThemeColors, "false").build());
        Robolectric.setupActivity(Activity.class).setContentView(button);
        assertNull(CompoundButtonCompat.getButtonTintList(button));
        button.setUseMaterialThemeColors(true);
        ColorStateList tint = CompoundButtonCompat.getButtonTintList(button);
        // checked: the activated colour; unchecked: 54 % on-surface over surface; disabled: 38 %
        int surface = MaterialColors.getColor(button, R.attr.colorSurface);
        int onSurface = MaterialColors.getColor(button, R.attr.colorOnSurface);
        assertEquals(MaterialColors.getColor(button, R.attr.colorControlActivated),
                tint.getColorForState(new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, 0));
        assertEquals(MaterialColors.layer(surface, onSurface, 0.54f), tint.getColorForState(new int[]{android.R.attr.state_enabled}, 0));
        // A state set without state_enabled counts as disabled, so this reads the disabled colour
        // even though state_checked is present.
        assertEquals(MaterialColors.layer(surface, onSurface, 0.38f), tint.getColorForState(new int[]{android.R.attr.state_checked}, 0));
        button.setUseMaterialThemeColors(false);
        assertNull(CompoundButtonCompat.getButtonTintList(button));
    }
}
