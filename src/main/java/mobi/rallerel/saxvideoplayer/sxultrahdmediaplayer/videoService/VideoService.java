/*
 * A bound, startable service that owns one PlayerController and reads the shared PlaybackState.
 * loadVideo prepares and plays the current item, optionally in an overlay SurfaceView added to the
 * WindowManager. handleAction toggles pause or steps through selectedVideos. Activities call it
 * through VideoServiceBinder, and startService intents carrying the action strings reach the same
 * handleAction. stop, release and onDestroy each close the popup first.
 */
package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.videoService;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;

import mediaplayer.MediaPlayer2;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.PlaybackState;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.PlayerController;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.R;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.kxUtil.PreferenceHelper;
import video.VideoItem;

/**
 * Plays PlaybackState.currentItem through a PlayerController: on the player screen, in a small
 * overlay window (popup), or with no screen (audio mode). The actions in PlaybackState reach it
 * through handleAction, directly or as startService intents.
 */
public class VideoService extends Service {
    /**
     * These strings serve both as the intent actions read in onStartCommand and as the values
     * handleAction compares against.
     */
    public static final String ACTION_TOGGLE_PAUSE = "mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.togglepause";
    public static final String ACTION_NEXT = "mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.next";
    public static final String ACTION_PREVIOUS = "mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.previous";

    private final IBinder binder = new VideoServiceBinder();
    private final PlaybackState state = PlaybackState.getInstance();
    private PlayerController controller;
    private SurfaceView popupView;

    public class VideoServiceBinder extends Binder {
        public VideoService getService() {
            return VideoService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        controller = new PlayerController(this);
        // onEnded is empty, so a finished video does not advance the queue by itself. An error
        // only shows a toast.
        controller.getPlayer().setListener(new MediaPlayer2.Listener() {
            @Override
            public void onEnded() {
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(VideoService.this, R.string.cannot_play, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            handleAction(intent.getAction());
        }
        return START_NOT_STICKY;
    }

    /**
     * Plays the current item from position; with popup, in the overlay window.
     */
    public void loadVideo(long position, boolean popup) {
        // Nothing happens without a current item or a player, so callers set state.currentItem
        // first.
        if (state.currentItem == null || controller.getPlayer() == null) {
            return;
        }
        // Play-when-ready is set before prepare, so playback starts as soon as the player is
        // ready.
        controller.setPlayWhenReady(true);
        controller.prepare(true, true);
        // A seek is made only for a positive position. 0 plays from the start, which is how
        // handleAction starts each new item.
        if (position > 0) {
            controller.getPlayer().seekTo(position);
        }
        if (popup) {
            showPopup();
        }
    }

    private void showPopup() {
        // Only one popup exists at a time, so a call while it shows keeps the existing window.
        if (popupView != null) {
            return;
        }
        popupView = new SurfaceView(this);
        popupView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                getPlayer().setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                getPlayer().setDisplay(null);
            }
        });
        // From API 26, app overlay windows must use TYPE_APPLICATION_OVERLAY. Older versions use
        // TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        int width = getResources().getDisplayMetrics().widthPixels / 2;
        // The window is half the screen width at 16:9. A 1080-pixel-wide screen gives 540 by 303,
        // since 540 * 9 / 16 is 303 in integer division. FLAG_NOT_FOCUSABLE keeps key focus with
        // the app below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, width * 9 / 16, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // TOP | END puts the window in the top corner on the end side, which is the right in
        // left-to-right layouts.
        params.gravity = Gravity.TOP | Gravity.END;
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(popupView, params);
    }

    /**
     * Closes the popup window; playback goes on, on the player screen.
     */
    public void closePopup() {
        if (popupView != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(popupView);
            // Clearing the field lets a later showPopup add a new window.
            popupView = null;
        }
    }

    /**
     * The full player screen opened: the popup closes and audio mode ends.
     */
    public void onPlayerOpened() {
        closePopup();
        PreferenceHelper.getInstance(this).setAudioMode(false);
    }

    public void stop() {
        closePopup();
        if (controller.getPlayer() != null) {
            controller.getPlayer().stop();
        }
    }

    public void release() {
        closePopup();
        controller.release();
    }

    public int getPosition() {
        // -1 means there is no player. The long position is cast to int.
        return controller.getPlayer() == null ? -1 : (int) controller.getPlayer().getCurrentPosition();
    }

    public MediaPlayer2 getPlayer() {
        return controller.getPlayer();
    }

    public boolean isPlaying() {
        return controller.getPlayer() != null && controller.getPlayer().isPlaying();
    }

    /**
     * Toggles pause, or moves to the next or previous video of selectedVideos, keeping the popup
     * if it shows.
     */
    public void handleAction(String action) {
        if (ACTION_TOGGLE_PAUSE.equals(action)) {
            controller.setPlayWhenReady(!controller.getPlayWhenReady());
            return;
        }
        // Any action other than next or previous gives step 0 and is ignored.
        int step = ACTION_NEXT.equals(action) ? 1 : ACTION_PREVIOUS.equals(action) ? -1 : 0;
        ArrayList<VideoItem> queue = state.selectedVideos;
        // indexOf goes by equals. With three items and the current one at index 2, next gives 3,
        // which fails index < size, so nothing plays and there is no wrap-around. If the current
        // item is not in the queue, indexOf gives -1, so next plays index 0 and previous does
        // nothing.
        int index = queue.indexOf(state.currentItem) + step;
        if (step != 0 && index >= 0 && index < queue.size()) {
            state.currentItem = queue.get(index);
            loadVideo(0, false);
        }
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }
}
