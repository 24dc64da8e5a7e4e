/*
 * Reads and drives the shared PlaybackState singleton. The buttons call its togglePause, playNext
 * and playPrevious, the SurfaceView lends its surface to the state's player, and the queue list
 * shows selectedVideos. Between onResume and onPause a Handler reruns updateControls every 500 ms,
 * so the title and the play/pause label follow changes the buttons did not make.
 */
package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer;

import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.PlayingVideoAdapter;
import mediaplayer.MediaPlayer2;

/**
 * The player screen: the playing video's picture and title, play/pause, next and previous, and
 * the playing queue (PlaybackState.selectedVideos).
 */
public class PlayVideoActivity extends AppCompatActivity {
    private final PlaybackState state = PlaybackState.getInstance();
    private final Handler handler = new Handler();
    private TextView titleView;
    private Button playPauseButton;
    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            updateControls();
            handler.postDelayed(this, 500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        if (state.service != null) {
            // Opening this screen tells a bound service to close its popup and leave audio mode.
            // When no service is set yet, this step is skipped.
            state.service.onPlayerOpened();
        }
        titleView = findViewById(R.id.txtPlayingTitle);
        playPauseButton = findViewById(R.id.btnPlayPause);
        playPauseButton.setOnClickListener(v -> {
            state.togglePause();
            // Each button refreshes the controls at once rather than waiting up to 500 ms for the
            // next updater run.
            updateControls();
        });
        findViewById(R.id.btnNext).setOnClickListener(v -> {
            state.playNext();
            updateControls();
        });
        findViewById(R.id.btnPrevious).setOnClickListener(v -> {
            state.playPrevious();
            updateControls();
        });
        ((SurfaceView) findViewById(R.id.surfaceView)).getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (state.getPlayer() != null) {
                    // Only a player present when the surface is created gets it as its display.
                    state.getPlayer().setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (state.getPlayer() != null) {
                    // Detaching here stops the player from drawing to a surface that no longer
                    // exists.
                    state.getPlayer().setDisplay(null);
                }
            }
        });
        RecyclerView queueView = findViewById(R.id.recyclerViewPlaying);
        queueView.setLayoutManager(new LinearLayoutManager(this));
        PlayingVideoAdapter adapter = new PlayingVideoAdapter(this);
        queueView.setAdapter(adapter);
        adapter.setPlayingVideos(state.selectedVideos);
    }

    private void updateControls() {
        titleView.setText(state.currentItem != null ? state.currentItem.getTitle() : "");
        MediaPlayer2 player = state.getPlayer();
        // The label reads Pause only while a player exists and wants to play. With no player it
        // reads Play.
        playPauseButton.setText(player != null && player.getPlayWhenReady() ? R.string.pause : R.string.play);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // post runs the first update at once, and the Runnable then reposts itself every 500 ms.
        handler.post(updater);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the callback ends the self-reposting loop, so no updates run while the screen
        // is hidden.
        handler.removeCallbacks(updater);
    }
}
