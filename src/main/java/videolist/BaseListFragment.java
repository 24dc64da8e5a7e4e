/*
 * Base type for fragments that show a video list. Subclasses must supply the three sorts, while
 * the other actions default to doing nothing.
 */
package videolist;

import java.util.ArrayList;

import video.VideoItem;

public abstract class BaseListFragment extends BaseFragment {
    public void setVideos(ArrayList<VideoItem> videos) {};
    public void onSpanCountChanged(int orientation) {};
    public abstract void sortByTitleAscending();
    public abstract void sortByTitleDescending();
    public abstract void applySizeSort();
    public void deleteSelected() {}
    /**
     * The default reports no selection.
     */
    public int getSelectedCount() {return 0;};
    public void playVideo() {};
    public void deselectAll() {};
    public void shareSelected() {};
}
