package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.pinlock.SetPinLockActivity;
import video.VideoItem;
import videolist.BaseListFragment;
import videolist.PlaceholderVideoList;
import videolist.VideoListFragment;

/**
 * The launcher: the folders holding videos, or all videos. A video handed in by another app
 * becomes the current item and plays once the service connects.
 */
public class FolderListActivity extends BaseVideoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_detail);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            Uri uri = intent.getData();
            state.currentItem = new VideoItem("file".equals(uri.getScheme()) ? uri.getPath() : uri.toString(), 0);
            state.selectedVideos = new ArrayList<>();
            state.selectedVideos.add(state.currentItem);
            state.pendingPlay = true;
        }
        showFragment(videoFragment);
    }

    private void showFragment(BaseListFragment fragment) {
        videoFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    private void showAllVideos() {
        showFragment(new VideoListFragment());
        // The videos load asynchronously; the stored sort follows, as in VideoListActivity.
        int sort = PreferenceManager.getDefaultSharedPreferences(this).getInt("sort_type", 0);
        new Handler().postDelayed(() -> applySort(sort), 600);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Back at the front, "All videos" reads the media store again, as the folders view does.
        if (videoFragment instanceof VideoListFragment)
            showAllVideos();
    }

    private void applySort(int sort) {
        if (sort == 0)
            videoFragment.sortByTitleAscending();
        else if (sort == 1)
            videoFragment.sortByTitleDescending();
        else if (sort == 2)
            videoFragment.applySizeSort();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_folder, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // A chosen sort is stored, as in VideoListActivity, so the "All videos" reload keeps it.
        int sort = id == R.id.menu_sort_by_az ? 0 : id == R.id.menu_sort_by_za ? 1 : id == R.id.menu_sort_by_size ? 2 : -1;
        if (sort >= 0) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("sort_type", sort).apply();
            applySort(sort);
        } else if (id == R.id.action_show_videos)
            showAllVideos();
        else if (id == R.id.action_show_folders)
            showFragment(new PlaceholderVideoList());
        else if (id == R.id.action_search)
            startActivity(new Intent(this, SearchActivity.class));
        else if (id == R.id.action_hidden_videos)
            startActivity(new Intent(this, SetPinLockActivity.class));
        return super.onOptionsItemSelected(item);
    }
}
