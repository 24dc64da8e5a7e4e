/*
 * Lists videos as rows or grid cells with Glide thumbnails. Each item carries its own selected and
 * long-pressed flags, and the selection helpers read those flags. A tap plays the video through
 * the PlaybackState singleton, giving it this adapter's own list as selectedVideos. On a
 * VideoListActivity, a long press turns on multi-select mode, after which taps toggle selection. A
 * bottom sheet per video offers popup play, audio play, share, rename, info and delete. Deletions
 * remove the file from disk first, then drop the item and pass the list to
 * BaseVideoActivity.setVideoList.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import alerts.MessageDialog;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import dialogs.RenameDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.BaseVideoActivity;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.PlayVideoActivity;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.PlaybackState;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.R;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.SearchActivity;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.VideoListActivity;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.kxUtil.FileUtil;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.kxUtil.PreferenceHelper;

import video.VideoItem;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    /**
     * Taps and option actions hand this same object to PlaybackState.selectedVideos, so removals
     * made here are seen there as well.
     */
    private ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
    Activity activity;


    public VideoAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows title, path, the format FileUtil derives from the path, and the size string in a
     * one-off alert dialog.
     */
    private void showVideoInfo(VideoItem video) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.content_video_info, null);
        final TextView txtTitle = (TextView) view.findViewById(R.id.txtVideoTitle);
        txtTitle.setText(video.getTitle());
        txtTitle.setSelected(true);
        final TextView txtPath = (TextView) view.findViewById(R.id.txtLocation_value);
        txtPath.setText(video.getPath());
        txtPath.setSelected(true);
        final TextView txtFormat = (TextView) view.findViewById(R.id.txtFormat_value);
        txtFormat.setText(FileUtil.getFormat(video.getPath()));
        final TextView txtSize = (TextView) view.findViewById(R.id.txtFileSize_value);
        txtSize.setText(video.getSize());

        builder.setView(view);
        builder.create().show();
    }



    /**
     * For a list of 3, index 2 gives true, while 3 and -1 give false.
     */
    private boolean isValidIndex(List<VideoItem> videos, int index) {
        return videos.size() > index && index >= 0;
    }

    /**
     * A new bottom sheet is built on each call; every action dismisses it.
     */
    private void showVideoOptions(VideoItem video) {
        View contentView = activity.getLayoutInflater().inflate(R.layout.video_option_dialog, null);
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(activity);

        LinearLayout playPopup = (LinearLayout) contentView.findViewById(R.id.option_play_popup);
        // Only a BaseVideoActivity goes on to the overlay permission check; on other activities
        // the state is set but nothing else happens. position is left unchanged.
        playPopup.setOnClickListener(view -> {
            PlaybackState.getInstance().currentItem = video;
            PlaybackState.getInstance().selectedVideos = videos;

            if (activity instanceof BaseVideoActivity) {
                ((BaseVideoActivity) activity).checkOverlayPermission(activity, true);
            }
            mBottomSheetDialog.dismiss();
        });

        LinearLayout playAudio = (LinearLayout) contentView.findViewById(R.id.option_play_audio);
        playAudio.setOnClickListener(view -> {
            PreferenceHelper.getInstance(activity).setAudioMode(true);
            PlaybackState.getInstance().selectedVideos = videos;
            PlaybackState.getInstance().currentItem = video;
            // Resumes at the stored position rather than resetting it to 0. Nothing plays before the
            // service is bound.
            if (PlaybackState.getInstance().service != null)
                PlaybackState.getInstance().service.loadVideo(PlaybackState.getInstance().position, false);

            mBottomSheetDialog.dismiss();
        });

        LinearLayout share = (LinearLayout) contentView.findViewById(R.id.option_share);
        share.setOnClickListener(view -> {
            // The share intent is wrapped in a chooser whose title is the share string.
            activity.startActivity(Intent.createChooser(FileUtil.createShareIntent(activity, video), activity.getString(R.string.action_share)));
            mBottomSheetDialog.dismiss();
        });

        LinearLayout rename = (LinearLayout) contentView.findViewById(R.id.option_rename);
        rename.setOnClickListener(view -> {
            // The dialog receives this adapter; the cast requires the activity to be an
            // AppCompatActivity.
            RenameDialog renameFragment = RenameDialog.newInstance(activity, this, video);
            renameFragment.show(((AppCompatActivity)activity).getSupportFragmentManager(), "");
            mBottomSheetDialog.dismiss();
        });

        LinearLayout info = (LinearLayout) contentView.findViewById(R.id.option_info);
        info.setOnClickListener(view -> {
            mBottomSheetDialog.dismiss();
            showVideoInfo(video);
        });

        LinearLayout delete = (LinearLayout) contentView.findViewById(R.id.option_delete);
        delete.setOnClickListener(view -> {
            // The file is deleted only after confirmation. If it is missing or delete fails, the
            // list stays as it is and no message is shown.
            mBottomSheetDialog.dismiss();
            MessageDialog.Builder builder = new MessageDialog.Builder(activity);
            builder.title(activity.getString(R.string.delete_video));
            builder.content(activity.getString(R.string.confirm) + " " + video.getTitle() + " ?");
            builder.positiveText(activity.getString(R.string.confirm_delete));
            builder.negativeText(activity.getString(R.string.confirm_cancel));
            builder.onPositive((dialog, which) -> {
                File file = new File(video.getPath());
                if (file.exists() && file.delete()) {
                    // Removes the first entry equal to this video, then redraws every row, since
                    // its index is not known here.
                    videos.remove(video);
                    notifyDataSetChanged();

                    if (activity instanceof BaseVideoActivity) {
                        ((BaseVideoActivity) activity).setVideoList(videos);
                    }
                }
            });

            builder.onNegative((dialog, which) -> dialog.dismiss());

            builder.show();
        });
        mBottomSheetDialog.setContentView(contentView);
        mBottomSheetDialog.show();
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The layout is fixed when a holder is created and viewType is not used, so holders that
        // already exist keep their layout after the preference changes. SearchActivity always gets
        // the list layout.
        if (activity instanceof SearchActivity || !PreferenceHelper.getInstance(activity).isGridView()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, null);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_grid, null);
        }
        VideoViewHolder holder = new VideoViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int position) {
        final VideoItem video = videos.get(position);
        holder.titleView.setText(video.getTitle());

        Glide.with(activity.getApplicationContext())
                .load(video.getPath())
                .into(holder.thumbnailView);

        // For folder "Movies" and size "12 MB" the text is "/Movies     12 MB", with five spaces.
        holder.pathView.setText("/".concat(video.getFolderName()).concat("     ").concat(video.getSize()));

        // A color of 0 is fully transparent. It is reset on every bind because holders are reused,
        // and a row could otherwise keep another video's highlight.
        holder.rootView.setBackgroundColor(video.isSelected() ? ContextCompat.getColor(activity, R.color.multiselected) : 0);
        // Returning false leaves the long click unconsumed, so the click handler still runs on
        // release. It sees isLongPressed and skips the second toggle.
        holder.rootView.setOnLongClickListener(view -> {
            if (activity instanceof VideoListActivity) {
                PlaybackState.getInstance().multiSelectMode = true;
                video.setLongPressed(true);
                video.setSelected(!video.isSelected());
                holder.rootView.setBackgroundColor(video.isSelected() ? ContextCompat.getColor(activity, R.color.multiselected) : 0);
                if (activity instanceof BaseVideoActivity) {
                    ((BaseVideoActivity) activity).updateSubtitle();
                }
            }
            return false;
        });
        holder.rootView.setOnClickListener(view -> {
            // A tap out of multi-select mode always starts the chosen video from the beginning; a
            // tap that selects leaves the playing video's state as it is.
            if (!PlaybackState.getInstance().multiSelectMode) {
                PlaybackState.getInstance().selectedVideos = videos;
                PlaybackState.getInstance().currentItem = video;
                PlaybackState.getInstance().position = 0;
            }
            // With no player, nothing more happens, but out of multi-select mode selectedVideos and
            // currentItem have already been replaced.
            if (PlaybackState.getInstance().getPlayer() == null) return;
            if (!PlaybackState.getInstance().multiSelectMode) {
                // The cast in this branch requires the activity to be a BaseVideoActivity; the ad
                // shows only on a VideoListActivity.
                if (!PlaybackState.getInstance().isPlaying()) {
                    PlaybackState.getInstance().service.loadVideo(PlaybackState.getInstance().position, false);

                    Intent intent = new Intent(activity, PlayVideoActivity.class);
                    activity.startActivity(intent);

                    if (activity instanceof VideoListActivity)
                        ((VideoListActivity) activity).showAdIfReady();

                    if (PlaybackState.getInstance().service != null) {
                        PlaybackState.getInstance().service.onPlayerOpened();
                    }
                } else {
                    ((BaseVideoActivity) activity).checkOverlayPermission(activity, true);
                }
            } else if (isValidIndex(videos, position) && !videos.get(position).isLongPressed()) {
                // The click that ends a long press does not toggle the selection again.
                video.setSelected(!video.isSelected());
                holder.rootView.setBackgroundColor(video.isSelected() ? ContextCompat.getColor(activity, R.color.multiselected) : 0);
                if (activity instanceof BaseVideoActivity) {
                    ((BaseVideoActivity) activity).updateSubtitle();
                }
            }
            // The long-press flag is cleared after every click, so only the click that ends a long
            // press is skipped.
            try {
                video.setLongPressed(false);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        });
        // Each bind sets a new listener bound to this row's video.
        holder.optionView.setOnClickListener(view -> showVideoOptions(video));
    }


    /**
     * A null list becomes empty, and the copy keeps later changes to the caller's list out of this
     * adapter. With 4 old items and 2 new, removal of 4 and insertion of 2 are reported from index
     * 0.
     */
    public void setVideos(ArrayList<VideoItem> videos) {

        videos = videos == null ? new ArrayList<VideoItem>() : videos;
        ArrayList<VideoItem> list = new ArrayList<>(videos);
        int previousSize = this.videos.size();
        if (previousSize != 0) {
            this.videos.clear();
            this.videos.addAll(list);
            notifyItemRangeRemoved(0, previousSize);
        } else {
            this.videos.addAll(list);
        }
        // The insertion gets the new count in both branches, and 0 for an empty list.
        notifyItemRangeInserted(0, list.size());
    }


    /**
     * Both layouts must supply the same four view ids, since the holder looks up the same ones for
     * list and grid.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        protected TextView titleView;
        protected TextView pathView;
        protected ImageView thumbnailView;
        protected ImageView optionView;

        /**
         * The titles and paths are selected so that any marquee ellipsize in the layout can scroll
         * long text.
         */
        public VideoViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            pathView = (TextView) itemView.findViewById(R.id.txtVideoPath);
            titleView = (TextView) itemView.findViewById(R.id.txtVideoTitle);
            thumbnailView = (ImageView) itemView.findViewById(R.id.imageView);
            optionView = (ImageView) itemView.findViewById(R.id.imageViewOption);
            titleView.setSelected(true);
            pathView.setSelected(true);
        }
    }

    /**
     * The selection is captured when the dialog opens, so the message count and the files deleted
     * come from the same snapshot. With 3 selected, the message reads confirm, 3, the video string
     * and a question mark.
     */
    public void deleteSelected() {
        ArrayList<VideoItem> selectedVideos = getSelectedVideos();

        MessageDialog.Builder builder = new MessageDialog.Builder(activity);
        builder.title(activity.getString(R.string.delete_video));
        builder.content(
                activity.getString(R.string.confirm)  + " " +
                String.valueOf(selectedVideos.size()) + " " +
                activity.getString(R.string.video) + " ?");
        builder.positiveText(activity.getString(R.string.confirm_delete));
        builder.negativeText(activity.getString(R.string.confirm_cancel));
        // Files that are missing or fail to delete stay in the list and stay selected.
        builder.onPositive((dialog, which) -> {
            for (VideoItem video : selectedVideos) {
                File file = new File(video.getPath());
                if (file.exists() && file.delete()) {
                    videos.remove(video);
                }
            }
            // Refreshed once after the loop, not once per deleted file. The screen's list and the
            // folder follow, and the title recounts what is still selected.
            notifyDataSetChanged();
            if (activity instanceof BaseVideoActivity) {
                ((BaseVideoActivity) activity).setVideoList(videos);
                ((BaseVideoActivity) activity).updateSubtitle();
            }
        });

        builder.onNegative((dialog, which) -> dialog.dismiss());

        builder.show();
    }

    /**
     * Walks the whole list and counts items whose own selected flag is set.
     */
    public int getSelectedCount() {
        if (videos == null || videos.size() == 0) return 0;
        int count = 0 ;
        for (VideoItem video : videos) {
            if (video.isSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<VideoItem> getVideos() {
        return videos != null ? videos : new ArrayList<VideoItem>();
    }

    /**
     * Returns a new list holding the selected items in list order; it is empty when none are
     * selected.
     */
    public ArrayList<VideoItem> getSelectedVideos() {
        ArrayList<VideoItem> selectedVideos = new ArrayList<>();
        for (VideoItem video : videos) {
            if (video.isSelected()) {
                selectedVideos.add(video);
            }
        }
        return selectedVideos;
    }

}
