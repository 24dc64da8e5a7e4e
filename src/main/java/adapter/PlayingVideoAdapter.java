/*
 * Shows the current play queue in a RecyclerView, with title, path and a thumbnail that Glide
 * loads from the video's path. Tapping a row makes that video PlaybackState's currentItem and
 * loads it from offset 0. The remove button deletes the row, hands the adapter's own list to
 * PlaybackState.selectedVideos and reloads it through setPlayingVideos. setPlayingVideos copies
 * the given list into the private list and reports removal of the old rows and insertion of the
 * new ones.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.PlaybackState;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.R;

import net.steamcrafted.materialiconlib.MaterialIconView;

import video.VideoItem;

public class PlayingVideoAdapter extends RecyclerView.Adapter<PlayingVideoAdapter.PlayingViewHolder> {

    /**
     * Owned by the adapter; callers' lists are copied into it, never kept.
     */
    private ArrayList<VideoItem> playingVideos = new ArrayList<VideoItem>();
    Activity activity;


    public PlayingVideoAdapter(Activity activity) {
        this.activity = activity;
    }


    @Override
    public int getItemCount() {
        return playingVideos.size();
    }

    @Override
    public PlayingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the item root's layout attributes are not applied against
        // the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_playing, null);
        PlayingViewHolder holder = new PlayingViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final PlayingViewHolder holder, final int position) {
        final VideoItem video = playingVideos.get(position);
        holder.titleView.setText(video.getTitle());

        // With the application context, the image request follows the app's lifetime instead of
        // this activity's.
        Glide
                .with(activity.getApplicationContext())
                .load(video.getPath())
                .into(holder.thumbnailView);

        holder.pathView.setText(video.getPath());
        holder.rootView.setOnClickListener(view -> {
            // Only currentItem changes, so selectedVideos and the rest of the queue stay as they
            // are.
            PlaybackState.getInstance().currentItem = video;
            PlaybackState.getInstance().service.loadVideo(0L, false);
        });

        holder.removeButton.setOnClickListener(view -> {
            // After this handler, PlaybackState.selectedVideos is this same list object, so later
            // removals here also change the shared queue.
            playingVideos.remove(position);
            notifyItemRemoved(position);
            PlaybackState.getInstance().selectedVideos = playingVideos;
            setPlayingVideos(playingVideos);
        });
    }


    public void setPlayingVideos(ArrayList<VideoItem> videos) {

        videos = videos == null ? new ArrayList<VideoItem>() : videos;
        // The copy is needed because the remove handler passes playingVideos itself. Without it,
        // clear below would empty the source before addAll and leave the queue empty.
        ArrayList<VideoItem> list = new ArrayList<>(videos);
        int previousSize = playingVideos.size();
        // With 4 old items and 2 new, removal of 4 and insertion of 2 are reported, both from
        // index 0.
        if (previousSize != 0) {
            playingVideos.clear();
            playingVideos.addAll(list);
            notifyItemRangeRemoved(0, previousSize);
        } else {
            playingVideos.addAll(list);
        }
        // The insertion gets the new count whether or not the list was empty before.
        notifyItemRangeInserted(0, list.size());
    }


    /**
     * Holds the row's views, looked up once per holder and reused on each bind.
     */
    public class PlayingViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        protected TextView titleView;
        protected TextView pathView;
        protected ImageView thumbnailView;
        protected MaterialIconView removeButton;

        public PlayingViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            pathView = (TextView) itemView.findViewById(R.id.txtVideoPath);
            titleView = (TextView) itemView.findViewById(R.id.txtVideoTitle);
            thumbnailView = (ImageView) itemView.findViewById(R.id.imageView);
            removeButton = (MaterialIconView) itemView.findViewById(R.id.btn_remove_to_playingList);
            titleView.setSelected(true);
            pathView.setSelected(true);
        }
    }

}
