/*
 * Holds the app's one shared playback state as public fields: the bound service, the selected
 * folder and item, the saved position, flags and video lists. Activities and the player controller
 * read and write these fields directly. The control methods pass through to the service and return
 * a fallback when none is bound yet.
 */
package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer;

import folder.Folder;

import video.VideoItem;

import java.util.ArrayList;

import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.videoService.VideoService;

import mediaplayer.MediaPlayer2;

public class PlaybackState {
    /**
     * Created eagerly with the class; the private constructor keeps this the only instance.
     */
    private static final PlaybackState instance = new PlaybackState();

    public boolean multiSelectMode = false;
    public VideoService service;
    public Folder folder;
    public VideoItem currentItem;
    public long position = 0;
    public boolean autoPlay = true;
    public boolean needsRefresh = false;
    public boolean pendingPlay = false;
    public ArrayList<VideoItem> selectedVideos = new ArrayList<>();
    public ArrayList<VideoItem> videoQueue = new ArrayList<>();
    public boolean shuffleEnabled = false;

    private PlaybackState() {
    }

    public static PlaybackState getInstance() {
        return instance;
    }

    public void stop() {
        if(service==null)
            return;
        service.stop();

    }

    public int getPosition() {
        // Returns -1 when no service is bound, which is distinct from any real position.
        if(service==null)
            return -1;
        return service.getPosition();

    }

    /**
     * The current item's path serves as its id, and PlayerController.prepare parses it as the
     * media URI.
     */
    public String getCurrentId() {
        // fixed fallback value when no video is selected
        return currentItem != null ? currentItem.getPath() : "77777777777";
    }

    public MediaPlayer2 getPlayer() {
        if(service==null)
            return null;
        return service.getPlayer();
    }

    public boolean isPlaying() {
        if(service==null)
            return false;
        return service.isPlaying();
    }
    public void release(){
        if(service==null)
            return;
        service.release();

    }
    public void togglePause(){
        if(service==null)
            return;
        service.handleAction(VideoService.ACTION_TOGGLE_PAUSE);

    }
    public void playNext(){
        if(service==null)
            return;
        service.handleAction(VideoService.ACTION_NEXT);

    }
    public void playPrevious(){
        if(service==null)
            return;
        service.handleAction(VideoService.ACTION_PREVIOUS);

    }
}
