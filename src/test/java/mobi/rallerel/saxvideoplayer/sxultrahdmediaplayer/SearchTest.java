/*
 * Each test starts from the launcher over a temporary root holding Movies (Holiday.mp4,
 * birthday.mkv) and Clips (cat.mp4), one byte each, with the first prompt granted. The tests drive
 * the search screen and the All videos and Folders menu entries by label. They check the screen
 * text, the recyclerView's item count and layout manager, and the shared PlaybackState's folder
 * and videoQueue.
 */
package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.kxUtil.PreferenceHelper;

/**
 * Search from the folder screen, and its switch between folders and all videos.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Phone phone;

    @Before
    public void setUp() throws IOException {
        File movies = folder.newFolder("Movies");
        File clips = folder.newFolder("Clips");
        for (File file : new File[]{new File(movies, "Holiday.mp4"), new File(movies, "birthday.mkv"), new File(clips, "cat.mp4")}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(1);
            }
        }
        // The Phone is built over the root, so the launcher lists both Movies and Clips.
        phone = new Phone(folder.getRoot());
        phone.launchLauncher();
        phone.act("allow");
    }

    @Test
    public void searchListsMatchesInListLayoutAndPlaysTheTappedOne() {
        // Grid view is turned on first, to show that search still uses a non-grid layout.
        PreferenceHelper.getInstance(phone.app).setGridView(true);
        phone.act("menu:Search");
        assertTrue(phone.screen(), phone.top() instanceof SearchActivity);

        // DAY matches Holiday and birthday, so the match ignores case and takes the .mkv file too;
        // cat is left out, and PlaybackState.folder holds the two matches.
        phone.act("type:DAY");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("Holiday\n") && screen.contains("birthday\n"));
        assertFalse(screen, screen.contains("cat\n"));
        assertEquals(2, PlaybackState.getInstance().folder.getVideos().size());
        RecyclerView list = phone.top().findViewById(R.id.recyclerView);
        assertFalse("search ignores grid mode", list.getLayoutManager() instanceof GridLayoutManager);

        phone.act("type:cat");
        // Picks the second on-screen occurrence of the label cat.
        phone.act("cat#2");
        assertTrue(phone.screen(), phone.top() instanceof PlayVideoActivity);
        assertEquals("cat", PlaybackState.getInstance().currentItem.getTitle());
        assertTrue(phone.videoService.isPlaying());
    }

    @Test
    public void queryWithNoMatchShowsEmptyListEvenAfterAMatch() {
        phone.act("menu:Search");
        phone.act("type:cat");
        assertTrue(phone.screen(), phone.screen().contains("cat\n"));

        // A query with no match, after one that matched, must empty both the list and
        // PlaybackState.folder's videos.
        phone.act("type:zzz");
        RecyclerView list = phone.top().findViewById(R.id.recyclerView);
        assertEquals(phone.screen(), 0, list.getAdapter().getItemCount());
        assertTrue(PlaybackState.getInstance().folder.getVideos().isEmpty());
    }

    @Test
    public void allVideosInStoredSortBecomeTheQueueThenFoldersComeBack() {
        // With sort_type 1 stored, the expected order is Z-A by title ignoring case: Holiday, cat,
        // birthday.
        PreferenceManager.getDefaultSharedPreferences(phone.app).edit().putInt("sort_type", 1).commit();
        phone.act("menu:All videos");
        RecyclerView list = phone.top().findViewById(R.id.recyclerView);
        assertEquals(phone.screen(), 3, list.getAdapter().getItemCount());
        String screen = phone.screen();
        int holiday = screen.indexOf("Holiday\n");
        int cat = screen.indexOf("cat\n");
        int birthday = screen.indexOf("birthday\n");
        assertTrue("Z-A: " + screen, holiday >= 0 && holiday < cat && cat < birthday);
        // All three videos also become the playback queue.
        assertEquals(3, PlaybackState.getInstance().videoQueue.size());

        // Folders brings the folder rows back, with no video titles on screen.
        phone.act("menu:Folders");
        screen = phone.screen();
        assertTrue(screen, screen.contains("Movies") && screen.contains("Clips"));
        assertFalse(screen, screen.contains("Holiday\n"));
    }
}
