/*
 * Robolectric tests of the folder screen, driven through Phone. Files written under a temporary
 * folder become the media store, and each test checks the screen text after steps such as granting
 * storage, picking a sort or tapping a folder row. The last test checks that the stored
 * theme_index picks the launcher's theme.
 */
package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import adapter.FolderAdapter;

@RunWith(RobolectricTestRunner.class)
public class FolderScreenTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /**
     * Creates storage/folder/name, filled with the given number of zero bytes, and returns the
     * file.
     */
    private File video(String folder, String name, int bytes) throws IOException {
        File dir = new File(storage.getRoot(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[bytes]);
        return file;
    }

    /**
     * The files must exist before this, as the Phone constructor adds the folder to the media
     * store.
     */
    private Phone foldersShown() {
        Phone phone = new Phone(storage.getRoot());
        phone.launchLauncher();
        phone.act("allow");
        return phone;
    }

    @Test
    public void asksForStorageAndShowsOneRowPerFolderOnceGranted() throws IOException {
        File movies = video("Movies", "a.mp4", 10).getParentFile();
        video("Movies", "b.mkv", 10);
        File camera = video("Camera", "c.mp4", 10).getParentFile();
        Phone phone = new Phone(storage.getRoot());
        Activity activity = phone.launchLauncher();

        assertTrue(activity instanceof FolderListActivity);
        // The first permission asked must be READ_MEDIA_VIDEO, and the static folder list stays
        // empty until "allow".
        assertEquals(Manifest.permission.READ_MEDIA_VIDEO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("nothing loads before the grant", 0, FolderAdapter.folders.size());
        phone.act("allow");
        String screen = phone.screen();
        // A folder row shows its name, full path and "N video" count, each on its own line.
        assertTrue(screen, screen.contains("Movies\n" + movies.getPath() + "\n2 video\n"));
        assertTrue(screen, screen.contains("Camera\n" + camera.getPath() + "\n1 video\n"));
        // "No video found" is the text of the empty view.
        assertTrue(screen, !screen.contains("No video found"));
    }

    @Test
    public void emptyMediaStoreShowsTheEmptyView() {
        String screen = foldersShown().screen();
        assertTrue(screen, screen.contains("No video found"));
    }

    @Test
    public void sortsReorderTheFolders() throws IOException {
        // Sizes make all three orders differ: by name, ignoring case, Alpha < camera < Movies; by
        // total size, camera 500, Movies 200, Alpha 10.
        video("Movies", "a.mp4", 100);
        video("Movies", "b.mp4", 100);
        video("camera", "c.mp4", 500);
        video("Alpha", "d.mp4", 10);
        Phone phone = foldersShown();

        phone.act("menu:Sort by name A–Z");
        assertOrder(phone.screen(), "Alpha", "camera", "Movies");
        phone.act("menu:Sort by name Z–A");
        assertOrder(phone.screen(), "Movies", "camera", "Alpha");
        phone.act("menu:Sort by size");
        assertOrder(phone.screen(), "camera", "Movies", "Alpha");
    }

    private static void assertOrder(String screen, String... names) {
        // Each name is looked for as a whole line, so "Movies" does not match the path line
        // ".../Movies".
        for (int i = 1; i < names.length; i++) {
            assertTrue(screen, screen.indexOf("\n" + names[i - 1] + "\n") < screen.indexOf("\n" + names[i] + "\n"));
        }
    }

    @Test
    public void folderRowOpensItsVideoList() throws IOException {
        video("Movies", "holiday.mp4", 10);
        video("Movies", "party.mkv", 10);
        video("Camera", "zoo.mp4", 10);
        Phone phone = foldersShown();

        // Tapping the folder's name opens VideoListActivity with the folder as its title. The list
        // shows only that folder's videos, titled without extensions, each followed by a line
        // starting "/Movies".
        phone.act("Movies");
        assertTrue(phone.top() instanceof VideoListActivity);
        String screen = phone.screen();
        assertTrue(screen, screen.contains("title: Movies\n"));
        assertTrue(screen, screen.contains("holiday\n/Movies") && screen.contains("party\n/Movies"));
        assertTrue(screen, !screen.contains("zoo"));
    }

    @Test
    public void storedThemeIndexPicksTheTheme() {
        int[] themes = {R.style.AppThemeLightBasic0, R.style.AppThemeLightBasic1, R.style.AppThemeLightBasic2,
                R.style.AppThemeLightBasic3, R.style.AppThemeLightBasic4, R.style.AppThemeLightBasic5,
                R.style.AppThemeLightBasic6, R.style.AppThemeLightBasic7, R.style.AppThemeLightBasic8,
                R.style.AppThemeLightBasic9};
        Phone phone = new Phone(null);
        // Indexes -1 and 10 fall outside 0..9 and must give the first theme.
        for (int index = -1; index <= 10; index++) {
            // commit writes at once, so the launch below reads the new index.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putInt("theme_index", index).commit();
            Activity activity = phone.launchLauncher();
            int expected = index < 0 || index > 9 ? themes[0] : themes[index];
            assertEquals("theme index " + index, expected, (int) shadowOf(activity).callGetThemeResId());
        }
    }
}
