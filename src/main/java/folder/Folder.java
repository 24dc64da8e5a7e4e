/*
 * A plain holder that pairs a folder's fixed name and path with a replaceable list of its videos.
 * getVideos returns the live list, so changes callers make to it show through.
 */
package folder;

import java.util.ArrayList;

import video.VideoItem;

/**
 * A folder holding videos: its name, its path and its videos.
 */
public class Folder {
    private final String name;
    private final String path;
    private ArrayList<VideoItem> videos = new ArrayList<>();

    public Folder(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public ArrayList<VideoItem> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<VideoItem> videos) {
        this.videos = videos;
    }
}
