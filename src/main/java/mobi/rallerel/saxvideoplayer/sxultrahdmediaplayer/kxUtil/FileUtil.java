/*
 * Static helpers built around one pending permission request. requestStoragePermission stores a
 * callback, and onRequestPermissionsResult, which the activity must forward to, runs it once on
 * grant. getFormat derives a file's lowercase extension. The share methods turn video paths into
 * content URIs from the provider whose authority is the package name plus ".provider".
 */
package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.kxUtil;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.R;
import video.VideoItem;

/**
 * File helpers: the storage permission, a file's format, and sharing through the app's
 * FileProvider (file:// URIs are refused from API 24).
 */
public class FileUtil {
    public static final int STORAGE_REQUEST_CODE = 101;
    /**
     * Only one callback is held, so a second request made before the result arrives replaces the
     * first.
     */
    private static Runnable onStorageGranted;

    private static String storagePermission() {
        // From API 33 the video-specific media permission is requested instead of the general
        // storage read permission.
        return Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, storagePermission()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the storage permission and runs onGranted once it is granted.
     */
    public static void requestStoragePermission(Activity activity, Runnable onGranted) {
        onStorageGranted = onGranted;
        ActivityCompat.requestPermissions(activity, new String[]{storagePermission()}, STORAGE_REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, since exactly one permission is requested. A denial
        // leaves the callback stored until the next request replaces it.
        if (requestCode == STORAGE_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && onStorageGranted != null) {
            Runnable granted = onStorageGranted;
            // The field is cleared before the callback runs, so a repeated result cannot run it
            // twice.
            onStorageGranted = null;
            granted.run();
        }
    }

    /**
     * The extension of the file, for example "mp4", or "" when it has none.
     */
    public static String getFormat(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 ignores a leading dot. ".nomedia" gives "", "Clip.MKV" gives "mkv" and "a.b.mp4"
        // gives "mp4".
        return dot > 0 ? name.substring(dot + 1).toLowerCase() : "";
    }

    private static Uri getUri(Context context, VideoItem video) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(video.getPath()));
    }

    public static Intent createShareIntent(Activity activity, VideoItem video) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, getUri(activity, video));
        // The read grant lets the receiving app open the content URI without its own storage
        // permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static void shareVideos(Activity activity, ArrayList<VideoItem> videos) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (VideoItem video : videos) {
            uris.add(getUri(activity, video));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("video/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A chooser is always shown, with one intent carrying every URI.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.action_share)));
    }
}
