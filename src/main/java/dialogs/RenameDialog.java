/*
 * Prefills a single-line field with the video's title. On OK it renames the file on disk, points
 * the media store row at the new path, updates the VideoItem and refreshes the adapter.
 * newInstance stores the activity, adapter and video in fields, which onCreateDialog and rename
 * then read.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.File;

import adapter.VideoAdapter;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.R;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.kxUtil.FileUtil;
import video.VideoItem;

/**
 * Asks for a new name and renames the video's file in its folder, keeping the extension.
 */
public class RenameDialog extends DialogFragment {
    private Activity activity;
    private VideoAdapter adapter;
    private VideoItem video;

    public static RenameDialog newInstance(Activity activity, VideoAdapter adapter, VideoItem video) {
        RenameDialog dialog = new RenameDialog();
        dialog.activity = activity;
        dialog.adapter = adapter;
        dialog.video = video;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(activity);
        input.setSingleLine();
        input.setText(video.getTitle());
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.rename)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> rename(input.getText().toString().trim()))
                .setNegativeButton(R.string.confirm_cancel, null)
                .create();
    }

    private void rename(String name) {
        File file = new File(video.getPath());
        String format = FileUtil.getFormat(video.getPath());
        // The old extension is appended again, lowercased by getFormat. Typing "clip" for
        // "/a/movie.MP4" gives "/a/clip.mp4". A file with no extension takes the name as typed.
        File renamed = new File(file.getParentFile(), format.isEmpty() ? name : name + "." + format);
        // An empty name, an existing target or a failed renameTo each stop here with a toast,
        // leaving the file, the store row and the item untouched. The checks short-circuit, so
        // renameTo runs only when the first two pass.
        if (name.isEmpty() || renamed.exists() || !file.renameTo(renamed)) {
            Toast.makeText(activity, R.string.rename_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, renamed.getPath());
        // The row is matched by its old DATA path, which file still holds because a File object
        // never changes its path.
        activity.getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values,
                MediaStore.Video.Media.DATA + " = ?", new String[]{file.getPath()});
        video.setPath(renamed.getPath());
        adapter.notifyDataSetChanged();
    }
}
