/*
 * Receives a video load's outcome: the list found, or its failure.
 */
package video;

import java.util.ArrayList;

public interface VideoLoadCallback {
    void onVideosLoaded(ArrayList<VideoItem> videos);

    void onError(Exception e);
}
