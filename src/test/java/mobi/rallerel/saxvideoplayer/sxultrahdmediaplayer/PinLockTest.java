/*
 * Robolectric tests that drive the hidden-videos PIN lock through one shared Phone helper. Each
 * test seeds PinPrefs with a PIN, a security question and an answer, opens the launcher, grants
 * the first prompt and picks the Hidden videos menu entry, then presses keypad buttons by label.
 * The checks read the top activity, the four dot images, toasts, the log tag "clear" and the
 * stored preferences. The flows covered are setting and confirming a new PIN with a question,
 * unlocking with a stored PIN, resetting it through the security answer, and the key click sound.
 */
package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.media.MediaPlayer;
import android.os.Process;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.activity.ConfirmQuestionActivity;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.activity.VideoLockFragment;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.pinlock.ConfirmPinLockActivity;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.pinlock.PinLockActivity;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.pinlock.SetPinLockActivity;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.utils.PinPrefs;

@RunWith(RobolectricTestRunner.class)
public class PinLockTest {
    /**
     * Passed null where PlaybackTest passes a video folder, since these tests need only the menu
     * and the lock screens; every helper below acts on this one instance.
     */
    private final Phone phone = new Phone(null);

    /**
     * An empty pin leads to the set-PIN screen rather than the unlock screen, as
     * setPinConfirmItAndChooseAQuestion shows.
     */
    private void openHidden(String pin) {
        PinPrefs.save(phone.app, "pin", pin);
        PinPrefs.save(phone.app, "security_question", "Pet?");
        PinPrefs.save(phone.app, "security_answer", "Rex");
        phone.launchLauncher();
        phone.act("allow");
        phone.act("menu:Hidden videos");
    }

    private void keys(String keys) {
        // Keys are comma-separated labels such as "1" or "Del", each handed to act in order.
        for (String key : keys.split(",")) {
            phone.act(key);
        }
    }

    private void on(Class<?> screen) {
        // The current screen text is the failure message, so a wrong screen shows what was on it.
        assertTrue(phone.screen(), screen.isInstance(phone.top()));
    }

    /** Whether the keypad's log shows the digits typed. */
    private static boolean logged(String digits) {
        // Searches every message logged under the tag "clear"; callers assert false on it, so a
        // typed PIN that reaches that log fails the test.
        return ShadowLog.getLogsForTag("clear").stream().anyMatch(log -> log.msg.contains(digits));
    }

    private int filledDots() {
        int filled = 0;
        // Counts how many of the four dots show the feel_dot drawable; each typed digit fills one,
        // so after 1,2,9,Del the count is 2.
        for (int id : new int[]{R.id.img_dot1, R.id.img_dot2, R.id.img_dot3, R.id.img_dot4}) {
            ImageView dot = phone.top().findViewById(id);
            filled += shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.feel_dot ? 1 : 0;
        }
        return filled;
    }

    /** Types 1235, the last key without letting the shake end. */
    private void wrongPinShakes(Class<?> screen) {
        keys("1,2,3");
        on(screen);
        // The fourth key is clicked on its view directly, so the check below sees the shake
        // animation while it is still attached.
        phone.top().findViewById(R.id.lout_num5).performClick();
        assertNotNull(phone.top().findViewById(R.id.shakelayout).getAnimation());
        // A wrong fourth digit leaves no dot filled during the shake.
        assertEquals(0, filledDots());
        // Runs pending main-thread work so the shake has finished before the next key is pressed.
        phone.idle();
    }

    private void usageAccess(int mode) {
        // Sets the usage-stats app op for this app's uid; the question screen's Done step checks
        // it before it saves the PIN.
        shadowOf(phone.app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), phone.app.getPackageName(), mode);
    }

    @Test
    public void setPinConfirmItAndChooseAQuestion() {
        openHidden("");
        keys("1,2,9,Del");
        assertEquals(2, filledDots());
        // Clear drops the partial entry, so 1234 becomes the new PIN and the confirm screen opens.
        keys("Clear,1,2,3,4");
        on(ConfirmPinLockActivity.class);
        phone.act("back");
        on(SetPinLockActivity.class);
        // Del removes the last of the four digits and 4 types it again, which reopens the confirm
        // screen, where 1235 then fails.
        keys("Del,4");
        wrongPinShakes(ConfirmPinLockActivity.class);
        // 1,2,8,Del,3,4 confirms 1234 after a typo is corrected; neither partial entry may reach
        // the clear log.
        keys("1,2,8,Del,3,4");
        assertFalse(logged("129") || logged("128"));
        on(ConfirmQuestionActivity.class);
        phone.act("back");
        on(ConfirmPinLockActivity.class);
        keys("Del,4");
        on(ConfirmQuestionActivity.class);
        // Done with no answer typed only shows a toast.
        phone.act("Done");
        assertEquals("Please enter security question answer..", ShadowToast.getTextOfLatestToast());
        // With usage access ignored, Done shows a dialog asking to turn it on, and the stored PIN
        // stays empty.
        usageAccess(AppOpsManager.MODE_IGNORED);
        phone.act("type:Cat");
        phone.act("Done");
        assertTrue(phone.screen(), phone.screen().contains("Turn on"));
        assertEquals("", PinPrefs.getString(phone.app, "pin"));
        phone.act("Cancel");
        // After Cancel and granting access, Done saves the PIN, the answer and the first entry of
        // array_question, because no other question was picked.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        phone.act("Done");
        on(VideoLockFragment.class);
        assertEquals("1234", PinPrefs.getString(phone.app, "pin"));
        assertEquals("Cat", PinPrefs.getString(phone.app, "security_answer"));
        assertEquals(phone.app.getResources().getStringArray(R.array.array_question)[0], PinPrefs.getString(phone.app, "security_question"));
    }

    @Test
    public void storedPinOpensTheVaultOnlyWhenRight() {
        openHidden("1234");
        // Held so its result code can still be read after it leaves the screen.
        Activity lock = phone.top();
        phone.act("back");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(lock).getResultCode());
        // Backs out once more before the lock is reopened from the menu.
        phone.act("back");
        phone.act("menu:Hidden videos");
        wrongPinShakes(PinLockActivity.class);
        keys("1,7,Clear,2,3,4");
        // The partial 17 typed before Clear must not reach the clear log.
        assertFalse(logged("17"));
        on(VideoLockFragment.class);
    }

    private void forgotPin() {
        phone.act("More");
        ListView items = (ListView) shadowOf(phone.app).getLatestPopupWindow().getContentView();
        // Clicks item 0 of the latest popup window's list, which must bring up the stored question
        // Pet?.
        items.performItemClick(items.getChildAt(0), 0, 0);
        assertTrue(phone.screen(), phone.screen().contains("Pet?"));
    }

    @Test
    public void forgotPinResetsItThroughTheSecurityAnswer() {
        openHidden("1234");
        forgotPin();
        // OK with no answer toasts Enter Question; a wrong answer toasts Wrong Answer....
        phone.act("OK");
        assertEquals("Enter Question", ShadowToast.getTextOfLatestToast());
        phone.act("type:Max");
        phone.act("OK");
        assertEquals("Wrong Answer...", ShadowToast.getTextOfLatestToast());
        phone.act("type:Rex");
        phone.act("OK");
        // After the right answer, back returns to the unlock screen, so forgot is chosen again.
        phone.act("back");
        on(PinLockActivity.class);
        forgotPin();
        phone.act("type:Rex");
        phone.act("OK");
        // The new PIN 5678 is typed twice, to set it and then to confirm it, which changes it and
        // lands on the folder list.
        keys("5,6,7,8,5,6,7,8");
        assertEquals("PIN changed", ShadowToast.getTextOfLatestToast());
        on(FolderListActivity.class);
        phone.act("menu:Hidden videos");
        // The old 1234 no longer unlocks, and 5678 does.
        keys("1,2,3,4");
        on(PinLockActivity.class);
        keys("5,6,7,8");
        on(VideoLockFragment.class);
    }

    @Test
    public void keysClickOnlyWhenTheSoundIsOn() throws Exception {
        openHidden("1234");
        // Reads PinLockActivity's private clickPlayer field by reflection.
        java.lang.reflect.Field player = PinLockActivity.class.getDeclaredField("clickPlayer");
        player.setAccessible(true);
        phone.act("1");
        assertNull(player.get(phone.top()));
        // With param_valid_sound unset, a key press creates no player; once it is saved as 1, the
        // next key starts one.
        PinPrefs.save(phone.app, "param_valid_sound", 1);
        phone.act("2");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) player.get(phone.top())).getState());
    }
}
