/*
 * Shows the folders of a static shared list in a RecyclerView, one row each with name, path and
 * video count. Tapping a row stores the folder in the PlaybackState singleton and opens
 * VideoListActivity. The row's option icon opens a bottom sheet with two actions, each of which
 * fills PlaybackState's folder, selectedVideos, currentItem and position before calling
 * service.loadVideo. setFolders refills the shared list in place, notifies the RecyclerView, and
 * switches PlaceholderVideoList's static empty view and list view to match the new size.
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

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import folder.Folder;
import videolist.PlaceholderVideoList;

import java.util.ArrayList;

import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.PlayVideoActivity;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.PlaybackState;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.R;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.VideoListActivity;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.kxUtil.PreferenceHelper;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    /**
     * Static, so every FolderAdapter instance reads and changes this same list; setFolders edits
     * it in place and never reassigns it.
     */
    public static ArrayList<Folder> folders = new ArrayList<Folder>();
    /**
     * Used to inflate the dialog, start activities, read strings and reach preferences, so it must
     * stay a live Activity while rows can be tapped.
     */
    Activity activity;

    public FolderAdapter(Activity activity) {
        this.activity = activity;
    }


    /**
     * A new bottom sheet is built on each call, and the two click handlers capture the folder
     * passed in here.
     */
    private void showOptionsDialog(final Folder folder) {

        View contentView = activity.getLayoutInflater().inflate(R.layout.folder_option_dialog, null);
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(activity);

        LinearLayout play = (LinearLayout) contentView.findViewById(R.id.option_play);
        play.setOnClickListener(view -> {
            // A null folder, an empty or null video list, or a service not yet bound does nothing
            // and leaves the sheet open.
            if (folder != null && folder.getVideos() != null && folder.getVideos().size() != 0 && PlaybackState.getInstance().service != null) {
                // Shared state is filled before the player screen starts. Playback always begins
                // at the start of the folder's first video.
                PlaybackState.getInstance().selectedVideos = folder.getVideos();
                PlaybackState.getInstance().folder = folder;

                PlaybackState.getInstance().currentItem = folder.getVideos().get(0);
                PlaybackState.getInstance().position = 0;
                // The position stored just above, 0, is passed on, so the first video loads from
                // its start.
                PlaybackState.getInstance().service.loadVideo(PlaybackState.getInstance().position, false);

                Intent intent = new Intent(activity, PlayVideoActivity.class);
                activity.startActivity(intent);

                if (PlaybackState.getInstance().service != null) {
                    PlaybackState.getInstance().service.onPlayerOpened();
                }

                mBottomSheetDialog.dismiss();
            }
        });


        // Shares the play action's guard and state changes, but it also turns on audio mode in
        // preferences and starts no player screen.
        LinearLayout playAudio = (LinearLayout) contentView.findViewById(R.id.option_play_audio);
        playAudio.setOnClickListener(view -> {
            if (folder != null && folder.getVideos() != null && folder.getVideos().size() != 0 && PlaybackState.getInstance().service != null) {
                PreferenceHelper.getInstance(activity).setAudioMode(true);

                PlaybackState.getInstance().folder = folder;
                PlaybackState.getInstance().selectedVideos = folder.getVideos();
                PlaybackState.getInstance().currentItem = folder.getVideos().get(0);
                PlaybackState.getInstance().position = 0;
                PlaybackState.getInstance().service.loadVideo(PlaybackState.getInstance().position, false);

                mBottomSheetDialog.dismiss();
            }
        });
        mBottomSheetDialog.setContentView(contentView);
        mBottomSheetDialog.show();
    }

    @Override
    public int getItemCount() {
        // The count follows the static list, so a change made through another instance shows here
        // only after a notify call.
        return folders.size();
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the item root's layout attributes are not applied against
        // the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder, null);
        FolderViewHolder holder = new FolderViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(final FolderViewHolder holder, final int position) {
        final Folder folder = folders.get(position);
        holder.titleView.setText(folder.getName());
        holder.pathView.setText(folder.getPath());
        // For a folder with 3 videos the text is "3" plus a space plus the video string.
        holder.sizeView.setText(String.valueOf(folder.getVideos().size()).concat(" ").concat(activity.getString(R.string.video)));
        // The folder is stored before the activity starts, so VideoListActivity can read it. The
        // transition call follows startActivity so that it applies to this launch.
        holder.rootView.setOnClickListener(view -> {
            PlaybackState.getInstance().folder = folder;
            Intent intent = new Intent(activity, VideoListActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_stay_x);
        });


        // Each bind sets a new listener bound to this row's folder, so reused holders never open
        // the options of an older folder.
        holder.optionView.setOnClickListener(view -> showOptionsDialog(folder));
    }


    /**
     * A null list is treated as empty. With 5 old folders and 3 new ones, the RecyclerView is told
     * of 5 removed and then 3 inserted, both from index 0. PlaceholderVideoList.emptyView and
     * listView must already be set, since both branches change their visibility.
     */
    public void setFolders(ArrayList<Folder> foldersList) {

        if (foldersList == null) foldersList = new ArrayList<Folder>();
        int previousSize = folders.size();
        if (previousSize != 0) {
            folders.clear();
            folders.addAll(foldersList);
            // The removal gets the count from before clearing, the insertion the new count.
            notifyItemRangeRemoved(0, previousSize);
            notifyItemRangeInserted(0, foldersList.size());
            if (folders.size() == 0) {
                PlaceholderVideoList.emptyView.setVisibility(View.VISIBLE);
                PlaceholderVideoList.listView.setVisibility(View.GONE);
            } else {
                PlaceholderVideoList.emptyView.setVisibility(View.GONE);
                PlaceholderVideoList.listView.setVisibility(View.VISIBLE);
            }
        } else {
            // The list was empty, so there is nothing to report as removed and only the insertion
            // is sent.
            folders.addAll(foldersList);
            notifyItemRangeInserted(0, foldersList.size());
            if (folders.size() == 0) {
                PlaceholderVideoList.emptyView.setVisibility(View.VISIBLE);
                PlaceholderVideoList.listView.setVisibility(View.GONE);
            } else {
                PlaceholderVideoList.emptyView.setVisibility(View.GONE);
                PlaceholderVideoList.listView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Holds the row's views, looked up once per holder and reused on each bind.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        protected TextView titleView;
        protected TextView pathView;
        protected TextView sizeView;
        protected ImageView optionView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.txtFolderName);
            pathView = (TextView) itemView.findViewById(R.id.txtFolderPath);
            sizeView = (TextView) itemView.findViewById(R.id.txtFolderSize);
            optionView = (ImageView) itemView.findViewById(R.id.imageViewOption);
            // Selected state lets any marquee ellipsize set in the layout scroll long text. It is
            // set once and never cleared.
            titleView.setSelected(true);
            pathView.setSelected(true);
            sizeView.setSelected(true);
        }
    }
}
