/*
 * Owns one media player for a context, built in the constructor with a user-agent data source and
 * a media source factory. prepare turns PlaybackState's current id into a media source and loads
 * it. saveState writes the position and play state back into the shared PlaybackState for
 * resumePlayback to reuse. After release the player is null, so the guarded setters do nothing and
 * the getters return false or null.
 */
package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer;

import android.content.Context;
import android.net.Uri;

import mediaplayer.MediaPlayer2;
import mediaplayer.PlayerFactory;

import trackselection.MediaSourceFactory;
import trackselection.MediaSourceFactoryBuilder;

import extractor.ExtractorsFactory;

import source.MediaSource;

import upstream.BandwidthMeter;
import upstream.DataSourceFactoryHolder;
import upstream.DefaultDataSourceFactory;

import util.MediaUtil;

public class PlayerController{
    Context context;
    PlaybackState state = PlaybackState.getInstance();
    private MediaPlayer2 player;
    private DataSourceFactoryHolder.Listener dataSourceFactory;
    private MediaSourceFactory trackSelector;

    public PlayerController(Context context) {
        this.context = context;
        initPlayer();
    }

    /**
     * prepare reads the media through dataSourceFactory. playWhenReady starts as
     * true, so prepare begins playback unless the caller changes it.
     */
    private void initPlayer(){
        BandwidthMeter bandwidthMeter = new BandwidthMeter();
        // The user agent is built from the app's name string, and this factory is kept for every
        // later prepare call.
        dataSourceFactory = new DefaultDataSourceFactory(context, MediaUtil.getUserAgent(context, context.getString(R.string.app_name)));
        trackSelector = new MediaSourceFactory(new MediaSourceFactoryBuilder.Builder(bandwidthMeter));
        player = PlayerFactory.create(context, trackSelector);
        player.setPlayWhenReady(true);
    }

    public MediaPlayer2 getPlayer() {
        return player;
    }

    public void setVolume(float volume) {
        if (player == null) {
            return;
        }
        player.setVolume(volume);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (player == null) {
            return;
        }
        player.setPlayWhenReady(playWhenReady);
    }

    /**
     * Builds a new source from the current id on each call. resetPosition and resetState are
     * passed to player.prepare unchanged.
     */
    public void prepare(boolean resetPosition, boolean resetState) {
        ExtractorsFactory extractorsFactory = new ExtractorsFactory();
        MediaSource.MediaSourceBuilder mediaSourceBuilder = new MediaSource.MediaSourceBuilder(dataSourceFactory);
        mediaSourceBuilder.setExtractorsFactory(extractorsFactory);
        MediaSource mediaSource = mediaSourceBuilder.createMediaSource(Uri.parse(PlaybackState.getInstance().getCurrentId()));
        player.prepare(mediaSource, resetPosition, resetState);
    }

    public boolean getPlayWhenReady() {
        if (player == null) {
            return false;
        }
        return player.getPlayWhenReady();
    }

    public MediaPlayer2 getCurrentPlayer() {
        return player;
    }

    /**
     * Copies the playback position and the play-when-ready flag into the shared state;
     * BaseVideoActivity.resumePlayback later reloads from that position.
     */
    public void saveState() {
        if (player == null) {
            return;
        }
        state.position = player.getCurrentPosition();
        state.autoPlay = player.getPlayWhenReady();
    }

    public void release(){
        // Also nulls the player, so a second call does nothing and the guarded methods stop
        // forwarding.
        if (player != null) {
            player.release();
            player = null;
            trackSelector = null;
        }
    }
}
