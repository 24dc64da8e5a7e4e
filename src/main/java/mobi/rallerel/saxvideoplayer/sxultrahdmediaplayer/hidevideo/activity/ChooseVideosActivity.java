/*
 * Loads the device's videos asynchronously into a multiple-choice ListView whose rows line up with
 * the videos list. The hide button moves each checked file into the hidden folder. Each success is
 * recorded in HiddenVideoStore under its file name with its old path, and its media store row is
 * deleted. It then sets VideoLockFragment.refreshPending and returns RESULT_OK.
 */
package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.activity;

import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;

import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.R;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.utils.HiddenVideoStore;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.utils.PinPrefs;
import video.VideoItem;
import video.VideoLoadCallback;
import video.VideoLoader;

/**
 * Lists the device's videos to pick and moves the picked files into the hidden folder, recording
 * where each came from. Files that can't be moved are counted in "videos_count".
 */
public class ChooseVideosActivity extends AppCompatActivity {
    public static String hiddenVideosPath = Environment.getExternalStorageDirectory().getPath() + "/.hiddenvideos";
    private ArrayList<VideoItem> videos = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_videos);
        listView = findViewById(R.id.listVideos);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        new VideoLoader(this).load(new VideoLoadCallback() {
            @Override
            public void onVideosLoaded(ArrayList<VideoItem> loaded) {
                videos = loaded;
                ArrayList<String> titles = new ArrayList<>();
                for (VideoItem video : loaded) {
                    titles.add(video.getTitle());
                }
                // Titles are added in load order, so list position i is videos.get(i) in
                // hideChecked.
                listView.setAdapter(new ArrayAdapter<>(ChooseVideosActivity.this, android.R.layout.simple_list_item_multiple_choice, titles));
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
        findViewById(R.id.btnHide).setOnClickListener(v -> hideChecked());
    }

    private void hideChecked() {
        // mkdirs runs on every hide and does nothing when the folder already exists.
        new File(hiddenVideosPath).mkdirs();
        HiddenVideoStore store = new HiddenVideoStore(this);
        store.open();
        int failed = 0;
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < videos.size(); i++) {
            // Positions that were never checked are absent from the array and read as false.
            if (!checked.get(i)) {
                continue;
            }
            File file = new File(videos.get(i).getPath());
            // renameTo can fail, for example across storage volumes, and such files are counted.
            // After a move, file still holds the old path, which is why file.getPath() below
            // records the original location and deletes by it.
            if (file.renameTo(new File(hiddenVideosPath, file.getName()))) {
                store.add(file.getName(), file.getPath());
                getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Video.Media.DATA + " = ?", new String[]{file.getPath()});
            } else {
                failed++;
            }
        }
        // The store is closed only after the loop, because each add uses the database opened
        // above.
        store.close();
        PinPrefs.save(this, "videos_count", failed);
        VideoLockFragment.refreshPending = true;
        setResult(RESULT_OK);
        finish();
    }
}
