/*
 * Robolectric tests of playback across the folder list, the video list, the full player, the popup
 * window and VideoService. launch writes tiny .mp4 files into a temporary Movies folder, builds a
 * Phone over it and grants the first prompt. The tests then act by visible labels and read the
 * singleton PlaybackState (current item, position, selected videos), the service's isPlaying and
 * position, the audio_mode preference, and whether a SurfaceView is attached to the window manager
 * as the popup. Overlay permission is toggled through ShadowSettings, and a Settings result is
 * delivered with receiveResult to test the wait for that permission.
 */
package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.SurfaceView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;

import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.videoService.VideoService;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The same PlaybackState instance the app code uses; tests seed its position and read its
     * current item and selection.
     */
    private final PlaybackState state = PlaybackState.getInstance();
    private Phone phone;

    /** The launcher, storage allowed, over a folder "Movies" of videos a, b and the given names. */
    private void launch(String... more) throws Exception {
        File dir = folder.newFolder("Movies");
        // The names are a and b plus any extras, so launch("c") writes a, b and c; trim drops the
        // trailing space when no extras are given.
        for (String name : ("a b " + String.join(" ", more)).trim().split(" ")) {
            Files.write(new File(dir, name + ".mp4").toPath(), new byte[]{1, 2, 3});
        }
        phone = new Phone(dir);
        phone.launchLauncher();
        phone.act("allow");
    }

    private void openFolder(String... more) throws Exception {
        launch(more);
        phone.act("Movies");
    }

    private String playing() {
        // Null when nothing is current, otherwise the item's title, which the asserts compare
        // against bare names such as b.
        return state.currentItem == null ? null : state.currentItem.getTitle();
    }

    private boolean popupShows() {
        // The popup counts as showing when any view added to the window manager is a SurfaceView.
        return ((ShadowWindowManagerImpl) Shadow.extract(phone.app.getSystemService(Context.WINDOW_SERVICE)))
                .getViews().stream().anyMatch(v -> v instanceof SurfaceView);
    }

    private boolean audioMode() {
        // Reads audio_mode from the default shared preferences, false when it is absent.
        return PreferenceManager.getDefaultSharedPreferences(phone.app).getBoolean("audio_mode", false);
    }

    private int queueSize() {
        // Reads the player screen's queue list, so it works only while the player is on top.
        return ((RecyclerView) phone.top().findViewById(R.id.recyclerViewPlaying)).getAdapter().getItemCount();
    }

    @Test
    public void tappingVideoPlaysItFromStartOnPlayerScreen() throws Exception {
        openFolder();
        // A leftover position of 5000 ms must not carry over: tapping b has to start it near its
        // beginning.
        state.position = 5000;
        phone.act("b");
        assertTrue(phone.screen(), phone.top() instanceof PlayVideoActivity);
        assertTrue(phone.videoService.isPlaying());
        assertEquals("b", playing());
        assertTrue(phone.videoService.getPosition() < 5000);
        assertEquals("b", ((TextView) phone.top().findViewById(R.id.txtPlayingTitle)).getText().toString());
        // The queue holds both videos of the folder.
        assertEquals(2, queueSize());
    }

    @Test
    public void playerScreenControlsAndQueue() throws Exception {
        openFolder();
        phone.act("a");
        phone.act("Pause");
        assertFalse(phone.videoService.isPlaying());
        phone.act("Play");
        assertTrue(phone.screen(), phone.videoService.isPlaying());
        phone.act("Next");
        assertEquals("b", playing());
        phone.act("Previous");
        assertEquals("a", playing());
        phone.act("b");
        assertEquals("b", playing());
        // Tapping b in the queue starts it again from under 2000 ms.
        assertTrue(phone.videoService.getPosition() < 2000);
        // Remove leaves only b, both in the queue list and in selectedVideos.
        phone.act("Remove");
        assertEquals(1, queueSize());
        assertEquals(1, state.selectedVideos.size());
        assertEquals("b", state.selectedVideos.get(0).getTitle());
    }

    @Test
    public void folderSheetPlaysAudioThenOnPlayerScreen() throws Exception {
        launch();
        // The same stale-position check, this time for a whole folder played as audio from the
        // launcher's More sheet.
        state.position = 5000;
        phone.act("More");
        phone.act("Play audio");
        assertTrue(phone.videoService.isPlaying());
        assertTrue("a folder plays from its start", phone.videoService.getPosition() < 5000);
        // The current item must be the very object held as the first video of the first folder in
        // FolderAdapter.folders.
        assertSame(adapter.FolderAdapter.folders.get(0).getVideos().get(0), state.currentItem);
        assertTrue(audioMode());
        assertTrue(phone.screen(), phone.top() instanceof FolderListActivity);
        // Play from the same sheet opens the full player and turns audio_mode off.
        phone.act("More");
        phone.act("Play");
        assertTrue(phone.screen(), phone.top() instanceof PlayVideoActivity);
        assertTrue(phone.videoService.isPlaying());
        assertFalse(audioMode());
    }

    @Test
    public void videoSheetPlaysAudioAndGoToPlayingOpensPlayer() throws Exception {
        openFolder();
        // With nothing playing yet, Go to playing only shows a toast.
        phone.act("menu:Go to playing");
        assertEquals("No video playing", ShadowToast.getTextOfLatestToast());
        // More#2 opens the second row's sheet, so audio starts on b.
        phone.act("More#2");
        phone.act("Play audio");
        // A long press on a must not change the current item; back then returns to the list while
        // playback goes on.
        phone.act("long:a");
        assertEquals("selecting keeps the playing video", "b", playing());
        phone.act("back");
        assertTrue(phone.videoService.isPlaying());
        assertTrue(audioMode());
        assertTrue(phone.screen(), phone.top() instanceof VideoListActivity);
        phone.act("menu:Go to playing");
        assertTrue(phone.screen(), phone.top() instanceof PlayVideoActivity);
        assertFalse("the full player leaves audio mode", audioMode());
    }

    @Test
    public void videoSheetPlaysPopupUntilFullPlayerOpens() throws Exception {
        // Overlay permission is granted up front, so Play popup starts at once.
        ShadowSettings.setCanDrawOverlays(true);
        openFolder();
        phone.act("More");
        phone.act("Play popup");
        assertTrue(phone.videoService.isPlaying());
        assertTrue(popupShows());
        phone.act("menu:Go to playing");
        assertTrue(phone.screen(), phone.top() instanceof PlayVideoActivity);
        // Opening the full player removes the SurfaceView, but the service keeps playing.
        assertFalse("the full player closes the popup", popupShows());
        assertTrue(phone.videoService.isPlaying());
    }

    @Test
    public void popupWithoutPermissionAsksAndPlaysOnceGranted() throws Exception {
        openFolder();
        Activity list = phone.top();
        phone.act("More");
        // Without overlay permission, clicking the popup option on the latest dialog starts the
        // ACTION_MANAGE_OVERLAY_PERMISSION screen instead of playing.
        ShadowDialog.getLatestDialog().findViewById(R.id.option_play_popup).performClick();
        Intent asked = shadowOf(list).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertFalse(phone.videoService.isPlaying());
        // Both returns carry RESULT_CANCELED, so the permission state alone decides: the first
        // does nothing, and the second, after granting, starts the popup.
        shadowOf(list).receiveResult(asked, Activity.RESULT_CANCELED, null);
        phone.idle();
        assertFalse("denied in Settings, no popup", popupShows());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(list).receiveResult(asked, Activity.RESULT_CANCELED, null);
        phone.idle();
        assertTrue("granted in Settings, the popup plays", popupShows());
        assertTrue(phone.videoService.isPlaying());
    }

    @Test
    public void multiSelectPlaysFirstThenTapPlaysInPopup() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        openFolder("c");
        // Selecting b and then c and choosing Play starts b, the first selected, with a queue of
        // those two.
        phone.act("long:b");
        phone.act("long:c");
        phone.act("menu:Play");
        assertTrue(phone.screen(), phone.top() instanceof PlayVideoActivity);
        assertEquals("b", playing());
        assertEquals(2, queueSize());
        phone.act("back");
        // After back, a plain tap on a plays it in the popup, with overlay permission on.
        phone.act("a");
        assertEquals("a", playing());
        assertTrue(phone.videoService.isPlaying());
        assertTrue(popupShows());
    }

    @Test
    public void viewIntentPlaysInPopupAndClosesLauncher() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        File video = folder.newFile("clip.mp4");
        phone = new Phone(null);
        // A VIEW intent for a video file URI sent to FolderListActivity must play that file in the
        // popup and finish the launcher.
        Activity launcher = phone.launch(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(video), "video/*")
                .setClass(phone.app, FolderListActivity.class));
        assertTrue(launcher.isFinishing());
        assertEquals(video.getPath(), state.currentItem.getPath());
        assertTrue(phone.videoService.isPlaying());
        assertTrue(popupShows());
    }

    @Test
    public void viewIntentWithoutOverlayPermissionWaitsForIt() throws Exception {
        phone = new Phone(null);
        Activity launcher = phone.launch(new Intent(Intent.ACTION_VIEW).setData(Uri.fromFile(folder.newFile("clip.mp4")))
                .setClass(phone.app, FolderListActivity.class));
        // Without permission, the launcher asks first and stays open; a result returned after
        // granting starts the popup.
        Intent asked = shadowOf(launcher).getNextStartedActivity();
        assertFalse(launcher.isFinishing());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(launcher).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertTrue(popupShows());
    }

    @Test
    public void nothingPlaysBeforeTheServiceIsBound() throws Exception {
        File dir = folder.newFolder("Movies");
        Files.write(new File(dir, "a.mp4").toPath(), new byte[]{1});
        phone = new Phone(dir);
        // Makes VideoService unbindable, so none of the play steps below may start playback.
        shadowOf(phone.app).declareComponentUnbindable(new ComponentName(phone.app, VideoService.class));
        phone.launchLauncher();
        // The steps try the folder sheet's Play and Play audio, then the video sheet's Play audio
        // and a multi-select Play.
        for (String step : new String[]{"allow", "More", "Play", "Play audio", "back", "Movies", "More", "Play audio", "long:a", "menu:Play"}) {
            phone.act(step);
        }
        assertTrue(phone.screen(), phone.top() instanceof VideoListActivity);
        assertFalse(phone.videoService.isPlaying());
    }

    @Test
    public void actionIntentsReachService() throws Exception {
        openFolder();
        phone.act("a");
        // From a, two NEXTs end on b in a two-video queue, so NEXT does not wrap back to a;
        // TOGGLE_PAUSE then pauses.
        for (String action : new String[]{VideoService.ACTION_NEXT, VideoService.ACTION_NEXT, VideoService.ACTION_TOGGLE_PAUSE}) {
            phone.app.startService(new Intent(action).setClass(phone.app, VideoService.class));
            phone.idle();
        }
        assertEquals("b", playing());
        assertFalse(phone.videoService.isPlaying());
        // PREVIOUS moves back to a and resumes playing.
        phone.app.startService(new Intent(VideoService.ACTION_PREVIOUS).setClass(phone.app, VideoService.class));
        phone.idle();
        assertEquals("a", playing());
        assertTrue(phone.videoService.isPlaying());
    }

    @Test
    public void noCurrentItemPlaysNothing() {
        phone = new Phone(null);
        // Called on the service with no current item: neither loadVideo nor a NEXT action may play
        // anything or open a popup.
        phone.videoService.loadVideo(0, true);
        phone.videoService.handleAction(VideoService.ACTION_NEXT);
        assertFalse(phone.videoService.isPlaying());
        assertFalse(popupShows());
    }

    @Test
    public void brokenFileSaysSoAndNextStillPlays() throws Exception {
        openFolder("broken");
        phone.act("broken");
        // The failed file shows a toast and nothing plays; Previous from it still moves to b and
        // plays.
        assertEquals("Cannot play this video", ShadowToast.getTextOfLatestToast());
        assertFalse(phone.videoService.isPlaying());
        phone.act("Previous");
        assertEquals("b", playing());
        assertTrue(phone.videoService.isPlaying());
    }
}
