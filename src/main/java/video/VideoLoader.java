/*
 * Each call to load starts a new thread that runs one media-store query and builds the list, then
 * posts exactly one callback, success or error, through a handler on the main looper. The loader
 * keeps no state between loads, so calls can overlap.
 */
package video;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

/**
 * Reads the videos of the media store off the main thread and answers on the main thread. Rows
 * whose file is gone are left out.
 */
public class VideoLoader {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public VideoLoader(Context context) {
        // Keeps the application context, so a load still running does not hold on to the activity
        // that started it.
        this.context = context.getApplicationContext();
    }

    public void load(final VideoLoadCallback callback) {
        new Thread(() -> {
            ArrayList<VideoItem> videos = new ArrayList<>();
            // Asks for two columns, path (index 0) and size (index 1), with no filter and the
            // store's default order, which the list keeps.
            try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE}, null, null, null)) {
                // A null cursor ends the loop at once, so the callback gets an empty list, not an
                // error.
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null && new File(path).exists()) {
                        videos.add(new VideoItem(path, cursor.getLong(1)));
                    }
                }
            } catch (Exception e) {
                // Any exception, even one thrown partway through the rows, drops the partial list;
                // onVideosLoaded is then never called.
                mainHandler.post(() -> callback.onError(e));
                return;
            }
            mainHandler.post(() -> callback.onVideosLoaded(videos));
        }).start();
    }
}
