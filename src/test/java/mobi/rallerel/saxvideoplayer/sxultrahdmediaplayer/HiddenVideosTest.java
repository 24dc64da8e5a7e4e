/*
 * Each test opens the vault by granting storage, choosing Hidden videos from the menu and tapping
 * 1, 2, 3, 4, the PIN saved in setUp. Hiding moves files into
 * ChooseVideosActivity.hiddenVideosPath; unhiding moves them back. The tests then check the files
 * on disk, the media store rows for each path, the vault's grid, and the folder and all-video
 * lists after going back.
 */
package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import mediastore.MediaStoreProvider;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.activity.ChooseVideosActivity;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.activity.VideoLockFragment;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.utils.PinPrefs;

/**
 * Hiding videos in the PIN-locked vault and bringing them back.
 */
@RunWith(RobolectricTestRunner.class)
public class HiddenVideosTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Phone phone;
    private File movies;
    private File hidden;
    private VideoLockFragment vault;

    @Before
    public void setUp() throws IOException {
        // Two empty videos in Movies; the Phone built next puts them in the media store.
        movies = folder.newFolder("Movies");
        new File(movies, "a.mp4").createNewFile();
        new File(movies, "b.mp4").createNewFile();
        phone = new Phone(folder.getRoot());
        // Read after the Phone is built, because its constructor resets this path under external
        // storage.
        hidden = new File(ChooseVideosActivity.hiddenVideosPath);
        PinPrefs.save(phone.app, "pin", "1234");
    }

    private void openVault() {
        phone.launchLauncher();
        for (String step : new String[]{"allow", "menu:Hidden videos", "1", "2", "3", "4"}) {
            phone.act(step);
        }
        // The vault screen is the top activity once the PIN is entered.
        vault = (VideoLockFragment) phone.top();
    }

    /** Picks a and b, hides them, and comes back to the vault. */
    private void hideBoth() {
        for (String step : new String[]{"Add videos", "a", "b", "Hide"}) {
            phone.act(step);
        }
    }

    /**
     * Counts the media store rows whose DATA column equals the file's path exactly.
     */
    private int rows(File file) {
        try (Cursor cursor = phone.app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Video.Media.DATA + " = ?", new String[]{file.getPath()}, null)) {
            return cursor.getCount();
        }
    }

    private GridView grid() {
        return vault.findViewById(R.id.gridview);
    }

    private void checkCellAndUnhide(String name) {
        // Grid order is not fixed here, so the first cell's item decides whether the first or the
        // second Select is tapped. With one cell selected, Unhide selected must replace Add
        // videos.
        phone.act(grid().getAdapter().getItem(0).toString().endsWith(name) ? "Select#1" : "Select#2");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("(Unhide selected)") && !screen.contains("(Add videos)"));
        phone.act("Unhide selected");
    }

    @Test
    public void hideAndUnhideRoundTrip() throws IOException {
        openVault();
        String screen = phone.screen();
        assertTrue(screen, screen.contains("Protect your private videos") && screen.contains("Press + to add some videos"));
        hideBoth();
        File a = new File(movies, "a.mp4");
        // Hiding moves each file into the hidden folder under the same name and drops its media
        // store row.
        assertFalse(a.exists());
        assertTrue(new File(hidden, "a.mp4").exists() && new File(hidden, "b.mp4").exists());
        assertEquals(0, rows(a) + rows(new File(movies, "b.mp4")));
        assertEquals(2, grid().getAdapter().getCount());

        checkCellAndUnhide("a.mp4");
        // Unhiding a returns it to Movies with one media store row, leaves b hidden, reports 1/1
        // in the progress dialog, and shows Add videos again.
        assertTrue(a.exists() && !new File(hidden, "a.mp4").exists());
        assertEquals(1, rows(a));
        assertTrue(new File(hidden, "b.mp4").exists());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(progress).getMessage().toString().startsWith("1/1 Decrypted Videos..."));
        assertEquals(1, grid().getAdapter().getCount());
        assertTrue(phone.screen(), phone.screen().contains("(Add videos)"));

        File b = new File(movies, "b.mp4");
        // A one-byte b.mp4 is put in Movies first. Unhiding b must leave that file alone, so b
        // stays hidden and its cell stays.
        Files.write(b.toPath(), new byte[]{7});
        checkCellAndUnhide("b.mp4");
        assertEquals("a file already there is kept", 1, b.length());
        assertTrue(new File(hidden, "b.mp4").exists());
        assertEquals(1, grid().getAdapter().getCount());
    }

    @Test
    public void hiddenVideoLeavesTheFolderScreen() {
        openVault();
        for (String step : new String[]{"Add videos", "a", "Hide"}) {
            phone.act(step);
        }
        // Backs out until the folder list is on top again.
        while (!(phone.top() instanceof FolderListActivity)) {
            phone.act("back");
        }
        String screen = phone.screen();
        // Movies now counts one video, and its list shows b but not a.
        assertTrue(screen, screen.contains("Movies\n" + movies.getPath() + "\n1 video\n"));
        phone.act("Movies");
        screen = phone.screen();
        assertTrue(screen, screen.contains("\nb\n/Movies") && !screen.contains("\na\n/Movies"));
    }

    @Test
    public void hiddenVideoLeavesAllVideos() throws IOException {
        File clips = folder.newFolder("Clips");
        Files.write(new File(clips, "c.mp4").toPath(), new byte[10]);
        // c.mp4 (10 bytes) goes into the media store beside the empty a and b.
        MediaStoreProvider.addFolder(phone.app.getContentResolver(), clips);
        phone.launchLauncher();
        // Sorts All videos by size and then hides a. After coming back, c (10 bytes) must still
        // come before b (0 bytes), and a must be gone.
        for (String step : new String[]{"allow", "menu:All videos", "menu:Sort by size", "menu:Hidden videos",
                "1", "2", "3", "4", "Add videos", "a", "Hide", "back"}) {
            phone.act(step);
        }
        String screen = phone.screen();
        int c = screen.indexOf("\nc\n/Clips");
        assertTrue(screen, phone.top() instanceof FolderListActivity && c >= 0
                && c < screen.indexOf("\nb\n/Movies") && !screen.contains("\na\n/Movies"));
    }

    @Test
    public void fileWithNoRecordedPathGoesToStorageRoot() throws IOException {
        // A file put in the hidden folder by hand has no recorded original path. Unhiding it must
        // place it at the external storage root with a media store row, and the vault shows its
        // empty text again.
        hidden.mkdirs();
        new File(hidden, "lost.mp4").createNewFile();
        openVault();
        checkCellAndUnhide("lost.mp4");
        File restored = new File(Environment.getExternalStorageDirectory(), "lost.mp4");
        assertTrue(restored.exists() && !new File(hidden, "lost.mp4").exists());
        assertEquals(1, rows(restored));
        assertTrue(phone.screen(), phone.screen().contains("Protect your private videos"));
    }

    @Test
    public void fileThatFailsToMoveStaysAndIsCounted() throws IOException {
        // A non-empty directory named b.mp4 in the hidden folder keeps b from moving there, while
        // a still moves.
        File blocker = new File(hidden, "b.mp4");
        blocker.mkdirs();
        new File(blocker, "x").createNewFile();
        openVault();
        hideBoth();
        File b = new File(movies, "b.mp4");
        assertTrue(b.isFile());
        assertEquals(1, rows(b));
        assertFalse(new File(movies, "a.mp4").exists());
        // The number of files that failed shows in the message; the double space is part of the
        // expected text.
        assertTrue(phone.screen(), phone.screen().contains("Please move  1 videos to internal storage."));

        Dialog dialog = ShadowDialog.getLatestDialog();
        // OK closes the dialog, and starting the vault again must not show a new one: the latest
        // dialog stays the same object.
        phone.act("OK");
        assertFalse(dialog.isShowing());
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(vault);
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }
}
