/*
 * Turns the loader's flat video list into folder groups, keyed by the full parent path in the
 * order each folder is first seen, and remembers the last chosen comparator so every reload sorts
 * the same way again. The three sort overrides only reorder the folders the adapter already holds,
 * with no new load. loadFolders runs from onResume once storage may be read, and it is also handed
 * to the permission request as its callback.
 */
package videolist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

import adapter.FolderAdapter;
import folder.Folder;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.R;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.customizeUI.WrapContentLinearLayoutManager;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.kxUtil.FileUtil;
import video.VideoItem;
import video.VideoLoadCallback;
import video.VideoLoader;

/**
 * The folder list: once the storage permission is held, loads the videos, groups them by the
 * folder holding them and shows the folders through FolderAdapter. The folders are read again
 * each time the screen comes back, so hides, deletes and renames made elsewhere show; the
 * chosen sort stays.
 */
public class PlaceholderVideoList extends BaseListFragment {
    /**
     * Static: each onCreateView overwrites both, so they point at the views of the instance
     * created last.
     */
    public static View emptyView;
    public static RecyclerView listView;
    FolderAdapter adapter;
    /**
     * Null until a sort is picked; until then folders stay in the order their first video came
     * from the loader.
     */
    private Comparator<Folder> order;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_folder_list, container, false);
        emptyView = v.findViewById(R.id.txtEmpty);
        listView = v.findViewById(R.id.recyclerView);
        listView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new FolderAdapter(getActivity());
        listView.setAdapter(adapter);
        // Without the permission, loadFolders goes to the request as its callback; with it,
        // onResume does the first load.
        if (!FileUtil.hasStoragePermission(getActivity()))
            FileUtil.requestStoragePermission(getActivity(), this::loadFolders);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without the permission, the adapter keeps whatever it shows now.
        if (FileUtil.hasStoragePermission(getActivity()))
            loadFolders();
    }

    public void loadFolders() {
        new VideoLoader(getActivity()).load(new VideoLoadCallback() {
            @Override
            public void onVideosLoaded(ArrayList<VideoItem> videos) {
                // Keyed by full path, so two folders with the same name in different places stay
                // apart. Example: /a/Movies/x.mp4, /b/Movies/y.mp4, /a/Movies/z.mp4 give two
                // groups, /a/Movies holding x and z, listed first.
                LinkedHashMap<String, Folder> folders = new LinkedHashMap<>();
                for (VideoItem video : videos) {
                    File parent = new File(video.getPath()).getParentFile();
                    Folder folder = folders.get(parent.getPath());
                    if (folder == null) {
                        folder = new Folder(parent.getName(), parent.getPath());
                        folders.put(parent.getPath(), folder);
                    }
                    folder.getVideos().add(video);
                }
                ArrayList<Folder> list = new ArrayList<>(folders.values());
                // Collections.sort is stable, so folders that compare equal keep their first-seen
                // order.
                if (order != null)
                    Collections.sort(list, order);
                adapter.setFolders(list);
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                // On failure the adapter gets null instead of keeping the previous list.
                adapter.setFolders(null);
            }
        });
    }

    /**
     * Stores the comparator first, so later reloads keep it, then sorts a copy of the adapter's
     * static folder list: what is shown now, not a fresh load.
     */
    private void sortFolders(Comparator<Folder> order) {
        this.order = order;
        ArrayList<Folder> folders = new ArrayList<>(FolderAdapter.folders);
        Collections.sort(folders, order);
        adapter.setFolders(folders);
    }

    /**
     * Recomputed on every comparison, so a size sort walks a folder's videos each time it is
     * compared.
     */
    private static long totalSize(Folder folder) {
        long size = 0;
        for (VideoItem video : folder.getVideos()) {
            size += video.getSizeInBytes();
        }
        return size;
    }

    @Override
    public void sortByTitleAscending() {
        // Ignores case, so "camera" falls between "Alpha" and "Movies".
        sortFolders((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
    }

    @Override
    public void sortByTitleDescending() {
        sortFolders((a, b) -> b.getName().compareToIgnoreCase(a.getName()));
    }

    @Override
    public void applySizeSort() {
        // b comes first in Long.compare, which puts the largest total first. Example: camera 500
        // bytes, Movies 2 × 100 = 200, Alpha 10 gives camera, Movies, Alpha.
        sortFolders((a, b) -> Long.compare(totalSize(b), totalSize(a)));
    }
}
