/*
 * Loads every video once through VideoLoader. Each time the search field changes, and again when
 * loading finishes, it builds a fresh VideoListFragment holding the matches. A Folder named after
 * the search string, with an empty path, becomes the state's current folder.
 */
package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import folder.Folder;
import video.VideoItem;
import video.VideoLoadCallback;
import video.VideoLoader;
import videolist.VideoListFragment;

/**
 * Lists the videos whose title contains the typed text, ignoring case. The results stand as the
 * current folder.
 */
public class SearchActivity extends BaseVideoActivity {
    private ArrayList<VideoItem> allVideos = new ArrayList<>();
    private EditText searchField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        state.folder = new Folder(getString(R.string.search), "");
        searchField = findViewById(R.id.editSearch);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showMatches(s.toString());
            }
        });
        new VideoLoader(this).load(new VideoLoadCallback() {
            @Override
            public void onVideosLoaded(ArrayList<VideoItem> videos) {
                allVideos = videos;
                // The loader may finish after the user has already typed, so the current text is
                // matched as soon as the list arrives. Until then allVideos is empty and every
                // search shows nothing.
                showMatches(searchField.getText().toString());
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void showMatches(String query) {
        ArrayList<VideoItem> matches = new ArrayList<>();
        for (VideoItem video : allVideos) {
            // Both sides are lowercased, so "Cat" matches "my cat.mp4". An empty query matches
            // every title.
            if (video.getTitle().toLowerCase().contains(query.toLowerCase())) {
                matches.add(video);
            }
        }
        // A new fragment replaces the old one on every keystroke, and videoFragment is kept
        // pointing at the list being shown.
        videoFragment = new VideoListFragment();
        videoFragment.setVideos(matches);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, videoFragment).commit();
    }
}
