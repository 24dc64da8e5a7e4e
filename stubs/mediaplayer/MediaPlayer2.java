// Stand-in for the video engine's player: a small player over one android.media.MediaPlayer.
package mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.IOException;

import source.MediaSource;

public class MediaPlayer2 {
    public interface Listener {
        void onEnded();

        void onError(Exception e);
    }

    private final Context context;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private Listener listener;
    private SurfaceHolder holder;
    private boolean prepared;
    private boolean playWhenReady;

    public MediaPlayer2(Context context) {
        this.context = context;
        mediaPlayer.setOnCompletionListener(mp -> {
            if (listener != null) {
                listener.onEnded();
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            if (listener != null) {
                listener.onError(new IOException("what=" + what + " extra=" + extra));
            }
            return true;
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Loads the source synchronously; keeps the old position unless resetPosition. */
    public void prepare(MediaSource source, boolean resetPosition, boolean resetState) {
        long start = resetPosition ? 0 : getCurrentPosition();
        prepared = false;
        mediaPlayer.reset();
        try {
            Uri uri = source.getUri();
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                mediaPlayer.setDataSource(uri.getPath());
            } else {
                mediaPlayer.setDataSource(context, uri);
            }
            mediaPlayer.setDisplay(holder);
            mediaPlayer.prepare();
        } catch (IOException | RuntimeException e) {
            mediaPlayer.reset();
            if (listener != null) {
                listener.onError(e);
            }
            return;
        }
        prepared = true;
        if (start > 0) {
            mediaPlayer.seekTo((int) start);
        }
        if (playWhenReady) {
            mediaPlayer.start();
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (!prepared) {
            return;
        }
        if (playWhenReady) {
            mediaPlayer.start();
        } else if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    public void setDisplay(SurfaceHolder holder) {
        this.holder = holder;
        mediaPlayer.setDisplay(holder);
    }

    public void seekTo(long ms) {
        if (prepared) {
            mediaPlayer.seekTo((int) ms);
        }
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public void stop() {
        if (prepared) {
            mediaPlayer.stop();
            prepared = false;
        }
    }

    public void release() {
        prepared = false;
        mediaPlayer.release();
    }
}
