/*
 * Shows the files in ChooseVideosActivity.hiddenVideosPath as a grid of Glide thumbnails and lets
 * the user move selected files back out. initViews resets the views, starts LoadVideosTask to list
 * the directory in the background, and wires the add button to ChooseVideosActivity and the unlock
 * button to DecryptVideosTask. VideoGridAdapter keeps a checked flag for each position and swaps
 * the add and unlock buttons as the checked count moves between zero and non-zero.
 * DecryptVideosTask renames each chosen file into the folder HiddenVideoStore recorded for it,
 * registers it with MediaStore, removes its store entry and calls initViews to reload. The static
 * refreshPending flag makes onStart reload as well.
 */
package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.activity;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;

import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.R;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.utils.HiddenVideoStore;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.utils.PinPrefs;

public class VideoLockFragment extends AppCompatActivity {
    /**
     * Static, so it is not tied to one instance. onStart reloads the grid when it is true and then
     * clears it.
     */
    public static boolean refreshPending = false;
    TextView noDataSubtitle;
    ImageView unlockImage;
    ImageButton addImageButton;
    GridView gridView;
    VideoGridAdapter videoAdapter;
    RelativeLayout noDataLayout;
    /**
     * Replaced by a fresh list on every initViews call. Each LoadVideosTask fills the list that
     * was current when the task was created.
     */
    ArrayList<String> videoPaths = null;
    TextView noDataText;
    /**
     * Item taps toggle selection only while this is true.
     */
    public boolean selectionEnabled = true;
    /**
     * Created and shown by each DecryptVideosTask run, and dismissed when that run finishes.
     */
    ProgressDialog progressDialog = null;

    public boolean checkUsageStatsPermission(Context context) {
        return ((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Creates the directory and any missing parents unless a directory already exists there. The
     * outcome is only printed, so the caller carries on either way, and a later rename into a
     * folder that is still missing fails and leaves the file where it was.
     */
    public void ensureDirectory(String path) {
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            try {
                if (file.mkdirs()) {
                    System.out.println("Directory created");
                } else {
                    System.out.println("Directory is not created");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from onCreate, from onStart when refreshPending is set, and after each
     * DecryptVideosTask. Each call empties the path list, puts the buttons back in the add state
     * and starts a new load, so the grid reflects the directory as it is now.
     */
    public void initViews() {
        this.noDataLayout = (RelativeLayout) findViewById(R.id.lay_nodata);
        this.noDataText = (TextView) findViewById(R.id.tvnodata);
        this.noDataSubtitle = (TextView) findViewById(R.id.tvnodata1);
        this.addImageButton = (ImageButton) findViewById(R.id.addImageButton);
        this.unlockImage = (ImageView) findViewById(R.id.unlockImagebutton);
        this.gridView = (GridView) findViewById(R.id.gridview);
        this.videoPaths = new ArrayList<>();
        this.unlockImage.setVisibility(View.GONE);
        this.addImageButton.setVisibility(View.VISIBLE);
        this.noDataText.setText("Protect your private videos");
        this.noDataSubtitle.setText("Press + to add some videos");
        // The task's result is delivered on the main thread after this method returns, so
        // attaching the listeners after starting it is fine.
        new LoadVideosTask().execute();
        this.addImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivityForResult(new Intent(VideoLockFragment.this, ChooseVideosActivity.class), 13);
            }
        });
        this.unlockImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // videoAdapter stays null until a load finds at least one file, so a tap before
                // that does nothing.
                if (VideoLockFragment.this.videoAdapter != null) {
                    ArrayList<String> checkedItems = VideoLockFragment.this.videoAdapter.getCheckedItems();
                    if (checkedItems.size() > 0) {
                        new DecryptVideosTask(checkedItems).execute();
                    } else {
                        Toast.makeText(VideoLockFragment.this, "Select at least one photo", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Reached from the back image as well as the hardware key, so both exits report RESULT_OK to
     * the caller.
     */
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.fragment_lock_photos_videos);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViews();
        // Runs on the main thread two seconds after creation. It records the package name under
        // app_name and may open the usage access settings, which moves the user away from this
        // screen.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                PinPrefs.save(VideoLockFragment.this.getApplicationContext(), "app_name", VideoLockFragment.this.getPackageName());
                // Sony devices are sent to the usage access settings when access is missing
                if (Build.VERSION.SDK_INT >= 21) {
                    if ((Build.MANUFACTURER + " " + Build.MODEL).toLowerCase().contains("Sony".toLowerCase()) && !VideoLockFragment.this.checkUsageStatsPermission(VideoLockFragment.this.getApplicationContext())) {
                        VideoLockFragment.this.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                    }
                }
            }
        }, 2000);
    }

    public void onStart() {
        super.onStart();
        // videos_count is read from PinPrefs. While it is above zero this dialog appears on every
        // start, and only pressing OK resets it to 0.
        if (PinPrefs.getInt(this, "videos_count") > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.app_name));
            builder.setMessage("Please move  " + PinPrefs.getInt(this, "videos_count") + " videos to internal storage.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    PinPrefs.save(VideoLockFragment.this, "videos_count", 0);
                    dialogInterface.dismiss();
                }
            }).show();
        }
        // The flag is cleared after the reload, so setting it once causes exactly one reload.
        if (refreshPending) {
            initViews();
            refreshPending = false;
        }
    }

    /**
     * Holds the three child views of a grid cell in the cell's tag, so recycled cells skip
     * findViewById.
     */
    static class ViewHolder {
        ImageView picture;
        ImageButton checkButton;
        ImageView pictureOverlay;

        ViewHolder() {
        }
    }

    /**
     * Receives the paths from VideoGridAdapter.getCheckedItems and moves the files in the
     * background, reporting "done/total" text through onProgressUpdate.
     */
    public class DecryptVideosTask extends AsyncTask<Void, String, Void> {
        ArrayList<String> paths = null;

        DecryptVideosTask(ArrayList<String> paths) {
            this.paths = paths;
        }

        public Void doInBackground(Void... params) {
            // size is the fixed total shown after the slash in progress messages; only restored
            // counts up.
            int size = this.paths.size();
            int restored = 0;
            HiddenVideoStore hiddenVideoStore = new HiddenVideoStore(VideoLockFragment.this);
            hiddenVideoStore.open();
            for (int i = 0; i < this.paths.size(); i++) {
                File file = new File(this.paths.get(i));
                String originalPath = hiddenVideoStore.getOriginalPath(file.getName());
                // With no recorded path, the file goes to the root of external storage. Otherwise
                // it goes to the parent folder of the recorded path: for example,
                // /sdcard/Movies/a.mp4 gives /sdcard/Movies.
                if (TextUtils.isEmpty(originalPath)) {
                    originalPath = Environment.getExternalStorageDirectory().getPath();
                } else {
                    originalPath = new File(originalPath).getParent();
                }
                VideoLockFragment.this.ensureDirectory(originalPath);
                String name = file.getName();
                // The restored file keeps its current name. Only the folder of the recorded path
                // is used.
                File restoredFile = new File(originalPath + "/" + name);
                // renameTo moves without copying and can fail, e.g. across file systems. A file
                // already standing at the target is not replaced. On failure the file stays
                // hidden, its store entry is kept and the counter does not advance, so the last
                // message can read "3/5".
                if (!restoredFile.exists() && file.renameTo(restoredFile)) {
                    // The new MediaStore row carries the new path and uses the file's modification
                    // time as DATE_TAKEN, so the video is listed by media apps again.
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.Video.Media.DATA, restoredFile.getPath());
                    contentValues.put(MediaStore.Video.Media.DATE_TAKEN, restoredFile.lastModified());
                    VideoLockFragment.this.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                    restored++;
                    publishProgress(restored + "/" + size);
                    // The entry is removed only after a successful move, so a file that failed can
                    // still be looked up on a later attempt.
                    hiddenVideoStore.remove(file.getName());
                }
            }
            hiddenVideoStore.close();
            // Both branches ask for the external storage root to be scanned. From API 19 the
            // system rejects ACTION_MEDIA_MOUNTED from apps, so the scan-file action is used there
            // instead.
            if (Build.VERSION.SDK_INT >= 19) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                VideoLockFragment.this.sendBroadcast(intent);
            } else {
                VideoLockFragment.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            return null;
        }

        /**
         * Dismissing is wrapped in try because it can fail once the window has gone. initViews
         * then rebuilds the grid, which also drops every selection.
         */
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (VideoLockFragment.this.progressDialog.isShowing()) {
                    VideoLockFragment.this.progressDialog.dismiss();
                }
            } catch (Exception ignored) {
            }
            VideoLockFragment.this.initViews();
        }

        /**
         * progress[0] is the "restored/total" string from doInBackground, for example "2/5".
         */
        public void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            VideoLockFragment.this.progressDialog.setMessage(progress[0] + " Decrypted Videos... ");
        }

        /**
         * Runs on the main thread before doInBackground, so the dialog exists before any progress
         * update arrives.
         */
        public void onPreExecute() {
            super.onPreExecute();
            try {
                VideoLockFragment.this.progressDialog = new ProgressDialog(VideoLockFragment.this);
                VideoLockFragment.this.progressDialog.setMessage("Decrypt Videos... ");
                VideoLockFragment.this.progressDialog.show();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Maps a list of file paths to grid cells. checkedStates maps a position to its checked flag
     * and lives only in this adapter, so a new adapter starts with nothing checked.
     */
    public class VideoGridAdapter extends ArrayAdapter<String> {
        SparseBooleanArray checkedStates = new SparseBooleanArray();
        Context context;
        LayoutInflater inflater;
        ArrayList<String> items = new ArrayList<>();

        /**
         * items is the same list given to the superclass, so getCount and the inherited getItem
         * agree.
         */
        VideoGridAdapter(Context ctx, int resource, ArrayList<String> paths) {
            super(ctx, resource, paths);
            this.context = ctx;
            this.items = paths;
            this.inflater = LayoutInflater.from(ctx);
        }

        /**
         * Looks at positions 0 to size-1; SparseBooleanArray.get returns false for positions never
         * set.
         */
        public int getCheckedCount() {
            int count = 0;
            for (int i = 0; i < this.items.size(); i++) {
                if (this.checkedStates.get(i)) {
                    count++;
                }
            }
            return count;
        }

        /**
         * Returns paths in grid order, not in the order they were checked.
         */
        public ArrayList<String> getCheckedItems() {
            ArrayList<String> checkedItems = new ArrayList<>();
            for (int i = 0; i < this.items.size(); i++) {
                if (this.checkedStates.get(i)) {
                    checkedItems.add(this.items.get(i));
                }
            }
            return checkedItems;
        }

        public int getCount() {
            return this.items.size();
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Every bind restyles the cell from checkedStates, because a recycled view may still show
         * the look of its previous position.
         */
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = this.inflater.inflate(R.layout.image_grid_videos, null);
                viewHolder = new ViewHolder();
                viewHolder.picture = (ImageView) view.findViewById(R.id.picture);
                viewHolder.checkButton = (ImageButton) view.findViewById(R.id.rememberMeCheckBox);
                viewHolder.pictureOverlay = (ImageView) view.findViewById(R.id.picture1);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            if (this.checkedStates.get(position)) {
                viewHolder.checkButton.setBackgroundResource(R.drawable.iv_check_selected);
                // A translucent black overlay marks the cell as selected.
                viewHolder.pictureOverlay.setBackgroundColor(Color.parseColor("#55000000"));
            } else {
                viewHolder.checkButton.setBackgroundResource(0);
                viewHolder.pictureOverlay.setBackgroundColor(VideoLockFragment.this.getResources().getColor(android.R.color.transparent));
            }
            try {
                // Glide loads a thumbnail from the file path. Errors are only logged, so one bad
                // file does not stop the rest of the grid.
                com.bumptech.glide.Glide.with(getContext()).load(this.items.get(position)).into(viewHolder.picture);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each bind attaches a new listener that captures this position. The tapped view's own
            // children are restyled before the flag is flipped.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (VideoLockFragment.this.selectionEnabled) {
                        boolean checked = VideoGridAdapter.this.checkedStates.get(position);
                        ImageButton imageButton = (ImageButton) view.findViewById(R.id.rememberMeCheckBox);
                        ImageView imageView = (ImageView) view.findViewById(R.id.picture1);
                        if (checked) {
                            imageButton.setBackgroundResource(0);
                            imageView.setBackgroundColor(VideoLockFragment.this.getResources().getColor(android.R.color.transparent));
                        }
                        if (!checked) {
                            imageButton.setBackgroundResource(R.drawable.iv_check_selected);
                            imageView.setBackgroundColor(Color.parseColor("#55000000"));
                        }
                        VideoGridAdapter.this.checkedStates.put(position, !checked);
                        // At zero checked items the add button returns; with any checked item the
                        // unlock button shows instead. For example, unchecking the last of two
                        // checked cells brings the add button back.
                        if (VideoGridAdapter.this.getCheckedCount() == 0) {
                            VideoLockFragment.this.selectionEnabled = true;
                        }
                        if (VideoGridAdapter.this.getCheckedCount() > 0) {
                            VideoLockFragment.this.addImageButton.setVisibility(View.GONE);
                            VideoLockFragment.this.unlockImage.setVisibility(View.VISIBLE);
                            return;
                        }
                        VideoLockFragment.this.unlockImage.setVisibility(View.GONE);
                        VideoLockFragment.this.addImageButton.setVisibility(View.VISIBLE);
                    }
                }
            });
            return view;
        }
    }

    public class LoadVideosTask extends AsyncTask<Void, Void, Void> {
        // The list initViews made for this load; a later initViews gives the next load its own.
        final ArrayList<String> paths = VideoLockFragment.this.videoPaths;

        LoadVideosTask() {
        }

        public Void doInBackground(Void... params) {
            // listFiles returns null when the path is not a readable directory, which leaves the
            // list empty. Entries come in no guaranteed order, and subdirectories are included
            // too.
            File[] files = new File(ChooseVideosActivity.hiddenVideosPath).listFiles();
            if (files != null) {
                for (File file : files) {
                    paths.add(file.getPath());
                    Log.d("333", file.getPath());
                }
            }
            return null;
        }

        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // With no files, the grid is hidden and the no-data layout appears with the texts
            // initViews set.
            if (paths.size() > 0) {
                VideoLockFragment.this.gridView.setVisibility(View.VISIBLE);
                VideoLockFragment.this.videoAdapter = new VideoGridAdapter(VideoLockFragment.this, R.layout.image_grid_videos, paths);
                VideoLockFragment.this.gridView.setAdapter(VideoLockFragment.this.videoAdapter);
                VideoLockFragment.this.noDataLayout.setVisibility(View.GONE);
                return;
            }
            VideoLockFragment.this.noDataLayout.setVisibility(View.VISIBLE);
            VideoLockFragment.this.gridView.setVisibility(View.GONE);
        }

        public void onPreExecute() {
            super.onPreExecute();
        }
    }
}
