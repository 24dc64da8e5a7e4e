/*
 * Shows videos in a list or grid for folder, video-list and search host screens, under a native
 * banner ad. onCreateView inflates the layout, starts the ad request, picks a layout manager from
 * the orientation and the grid preference, creates the adapter and then loads videos. recyclerView
 * and adapter exist only after it runs. The videos field is the state the other methods share:
 * loading, setVideos and the sorts replace or reorder it and then pass it to the adapter.
 */
package videolist;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.VideoAdapter;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import video.VideoItem;
import video.VideoLoadCallback;
import video.VideoLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.FolderListActivity;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.PlayVideoActivity;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.R;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.SearchActivity;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.VideoListActivity;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.PlaybackState;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.customizeUI.WrapContentGridLayoutManager;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.customizeUI.WrapContentLinearLayoutManager;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.kxUtil.PreferenceHelper;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.kxUtil.FileUtil;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.BaseVideoActivity;

public class VideoListFragment extends BaseListFragment {


    /**
     * Created in onCreateView. The sorts, deselectAll, deleteSelected and playVideo use it without
     * a null check, so they need the view to exist first.
     */
    VideoAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Set only for folder hosts, where it runs the asynchronous load.
     */
    VideoLoader loader;

    /**
     * Starts empty rather than null. The loader callback, setVideos and the title sorts replace
     * it, while the size sort reorders it in place.
     */
    ArrayList<VideoItem> videos = new ArrayList<>();
    private CardView adCard;

    /**
     * Requests a native banner ad and fills the given layout when it arrives. The card holding the
     * ad is hidden on error and shown on load.
     */
    private void loadNativeAd(Context context, View root, NativeAdLayout layout) {
        // A one-element array lets the anonymous listener store the inflated view, because a
        // captured local cannot be reassigned.
        final LinearLayout[] adView = new LinearLayout[1];
        NativeBannerAd nativeBannerAd ;
        nativeBannerAd = new NativeBannerAd(context, getString(R.string.fb_banner_native));
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("diversity", "onError: " + adError.getErrorMessage() );
                CardView cardView = root.findViewById(R.id.cv_native_ad);
                cardView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("divrsity", "onAdLoaded: " + ad );
                CardView cardView = root.findViewById(R.id.cv_native_ad);
                cardView.setVisibility(View.VISIBLE);
                // Binding goes on only when the loaded ad is the instance requested here.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                nativeBannerAd.unregisterView();
                LayoutInflater inflater = LayoutInflater.from(context);
                // The view is inflated without attaching it, and removeAllViews then leaves this
                // ad view as the layout's only child.
                adView[0] = (LinearLayout) inflater.inflate(R.layout.fb_banner_native_ads,
                        layout, false);
                layout.removeAllViews();
                layout.addView(adView[0]);
                RelativeLayout adChoicesContainer = adView[0].findViewById(R.id.ad_choices_container);
                AdOptionsView adOptionsView = new AdOptionsView(context, nativeBannerAd, layout);
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adOptionsView, 0);
                TextView nativeAdTitle = adView[0].findViewById(R.id.native_ad_title);
                TextView nativeAdSocialContext = adView[0].findViewById(R.id.native_ad_social_context);
                TextView sponsoredLabel = adView[0].findViewById(R.id.native_ad_sponsored_label);
                AdIconView nativeAdIcon = adView[0].findViewById(R.id.native_icon_view);
                Button nativeAdCallToAction = adView[0].findViewById(R.id.native_ad_call_to_action);
                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                // INVISIBLE rather than GONE keeps the button's space in the layout.
                nativeAdCallToAction.setVisibility(
                        nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
                sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());
                // Only the title and the call-to-action button react to clicks; the icon view is
                // passed separately as the ad's icon.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                nativeBannerAd.registerViewForInteraction(adView[0], nativeAdIcon, clickableViews);

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        };
        nativeBannerAd.setAdListener(nativeAdListener);
        nativeBannerAd.loadAd();
    }

    // Orders by a "title_path" key, ignoring case.
    private ArrayList<VideoItem> sortByTitle(ArrayList<VideoItem> videos) {

        // Builds a new list and leaves the argument unchanged. Each item's key is rebuilt and
        // matched against every sorted key, so the work grows with the square of the list size.
        // Because the path is part of the key, equal titles are ordered by path: Clip at /b.mp4
        // and /a.mp4 gives Clip_/a.mp4 first.
        ArrayList<VideoItem> res = new ArrayList<>();
        ArrayList<String> sortedKeys = new ArrayList<>();
        for (int i = 0; i < videos.size(); i++) {
            sortedKeys.add(videos.get(i).getTitle() + "_" + videos.get(i).getPath());
        }
        // Case is ignored here, so apple sorts before Banana, though plain compareTo would put
        // Banana first.
        Collections.sort(sortedKeys, String::compareToIgnoreCase);
        for (int i = 0; i < sortedKeys.size(); i++) {
            String key = sortedKeys.get(i);
            for (int j = 0; j < videos.size(); j++) {
                if (key.equals(videos.get(j).getTitle() + "_" + videos.get(j).getPath())) {
                    res.add(videos.get(j));
                }
            }
        }
        return res;
    }

    private ArrayList<VideoItem> sortByTitleReversed(ArrayList<VideoItem> videos) {
        // Reverses the whole ascending result, so videos with equal titles also end up in
        // descending path order.
        ArrayList<VideoItem> sortedVideos = sortByTitle(videos);
        Collections.reverse(sortedVideos);
        return sortedVideos;
    }

    /**
     * Only FolderListActivity and VideoListActivity hosts are affected. Landscape gives a 4-column
     * grid and portrait gives 2 columns; list mode ignores the orientation. Other values keep the
     * current manager but still rebind the list.
     */
    private void applyGridLayoutAndRefresh(int orientation) {
        // Other hosts, such as search, keep whatever layout manager they already have.
        if (!(getActivity() instanceof FolderListActivity || getActivity() instanceof VideoListActivity)) {
            return;
        }

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (PreferenceHelper.getInstance(getActivity()).isGridView()) {
                recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getActivity(), 4));
            } else {
                recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (PreferenceHelper.getInstance(getActivity()).isGridView()) {
                recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getActivity(), 2));
            } else {
                recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            }
        }
        adapter.setVideos(videos);
    }

    /**
     * Same mapping as applyGridLayoutAndRefresh but without rebinding: landscape gives 4 columns
     * and portrait gives 2.
     */
    private void applyLayoutManager(int orientation) {
        // Called from onCreateView before the adapter is created, so unlike
        // applyGridLayoutAndRefresh it must not touch the adapter.
        if (!(getActivity() instanceof FolderListActivity || getActivity() instanceof VideoListActivity)) {
            return;
        }

        // Any orientation other than landscape or portrait sets no layout manager here.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (PreferenceHelper.getInstance(getActivity()).isGridView()) {
                recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getActivity(), 4));
            } else {
                recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (PreferenceHelper.getInstance(getActivity()).isGridView()) {
                recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getActivity(), 2));
            } else {
                recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            }
        }

    }

    /**
     * Returns Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
     */
    private int getOrientation() {
        // Reads the current resource configuration, so the fragment must be attached to a context.
        return getResources().getConfiguration().orientation;
    }

    /**
     * Folder hosts load asynchronously and publish the same list object as the playback queue.
     * Video-list hosts reuse the current folder's list. Search hosts show, in list layout, the
     * videos that setVideos gave before the view was made.
     */
    private void loadVideos() {
        if (getActivity() instanceof FolderListActivity) {
            loader = new VideoLoader(getActivity());
            loader.load(new VideoLoadCallback() {
                @Override
                public void onVideosLoaded(ArrayList<VideoItem> videoItems) {
                    // The callback's list replaces the field, and the playback queue receives that
                    // same object, so a later size sort also reorders the queue.
                    videos = videoItems;
                    PlaybackState.getInstance().videoQueue = videos;
                    adapter.setVideos(videoItems);
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                }
            });
        } else if (getActivity() instanceof VideoListActivity) {
            // Nothing is loaded here. The list comes from the current folder in the shared
            // playback state, which must already be set.
            videos = PlaybackState.getInstance().folder.getVideos();
            adapter.setVideos(videos);
        } else if (getActivity() instanceof SearchActivity) {
            // Search hosts get list layout whatever the grid preference, because
            // applyLayoutManager skipped them.
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            adapter.setVideos(videos);
        }
    }

    /**
     * Bubble sort in place on the field's own list, so the queue or folder holding that list sees
     * the new order too. Equal sizes keep their relative order.
     */
    private ArrayList<VideoItem> sortBySizeDesc() {

        // The local name points at the field's own list, not a copy, so every swap changes the
        // field directly.
        ArrayList<VideoItem> videos = this.videos;
        // Each pass moves the smallest remaining size to the end. Sizes 5, 9, 7: pass one swaps 5
        // past 9 and then past 7, giving 9, 7, 5, and pass two swaps nothing. With zero or one
        // item no pass runs.
        for (int i = 0; i < videos.size()-1; i++) {
            for (int j = 0; j < videos.size()-1-i; j++) {
                if (videos.get(j).getSizeInBytes() < videos.get(j+1).getSizeInBytes()) {
                    Collections.swap(videos, j, j+1);
                }
            }
        }
        // Returns the same object, so the assignment in applySizeSort leaves the field's identity
        // unchanged.
        return videos;
    }

    @Override
    public void sortByTitleAscending() {
        // A null or empty list skips both the sort and the rebind.
        if (videos == null) return;
        if (videos.size() > 0) {
            // The title sort returns a new list, so afterwards the field no longer shares its
            // object with the playback queue.
            videos = sortByTitle(videos);
            adapter.setVideos(videos);
        }
    }

    @Override
    public void applySizeSort() {
        if (videos == null) return;
        if (videos.size() > 0) {
            videos = sortBySizeDesc();
            adapter.setVideos(videos);
        }
    }

    @Override
    public void sortByTitleDescending() {
        if (videos == null) return;
        if (videos.size() > 0) {
            videos = sortByTitleReversed(videos);
            adapter.setVideos(videos);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_video_list, container, false);
        // The ad request starts before the list is set up, and its callbacks look up the ad card
        // inside v.
        loadNativeAd(getActivity(), v, v.findViewById(R.id.native_banner_ad_container));

        recyclerView = v.findViewById(R.id.recyclerView);
        applyLayoutManager(getOrientation());
        adCard = v.findViewById(R.id.cv_native_ad);
        adapter = new VideoAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // Loading runs last because every branch hands the list to the adapter created just above.
        loadVideos();



        return v;
    }

    @Override
    public void setVideos(ArrayList<VideoItem> videos) {
        // A null list is ignored and the previous one is kept.
        if (videos == null) return;
        this.videos = videos;
        // The shared playback state must already hold a folder, and nothing here updates the
        // adapter.
        PlaybackState.getInstance().folder.setVideos(videos);
        PlaybackState.getInstance().needsRefresh = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSpanCountChanged(int orientation) {
        applyGridLayoutAndRefresh(orientation);
    }

    @Override
    public void deleteSelected() {
        // Removal is left to the adapter; this fragment's own list field is not touched here.
        adapter.deleteSelected();
    }

    @Override
    public int getSelectedCount() {
			// Before onCreateView there is no adapter, so this reports zero like the base default.
			if (adapter == null) return 0;
        return adapter.getSelectedCount();
    }

    @Override
    public void playVideo() {
        ArrayList<VideoItem> selectedVideos = adapter.getSelectedVideos();
        if (selectedVideos.size() > 0) {
            // Nothing plays before the service is bound.
            if (getActivity() == null || PlaybackState.getInstance().service == null) return;
            PlaybackState.getInstance().selectedVideos = selectedVideos;
            PlaybackState.getInstance().currentItem = selectedVideos.get(0);
            // When something is already playing, the else branch asks the host to check overlay
            // permission instead. That branch needs the host to be a BaseVideoActivity, or the
            // cast fails.
            if (!PlaybackState.getInstance().isPlaying()) {
                // Loading uses the shared position value, which this method leaves as it was.
                PlaybackState.getInstance().service.loadVideo(PlaybackState.getInstance().position, false);
                Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
                getActivity().startActivity(intent);
                if (PlaybackState.getInstance().service != null) {
                    PlaybackState.getInstance().service.closePopup();
                }
            } else {
                ((BaseVideoActivity) getActivity()).checkOverlayPermission(getActivity(), true);
            }

        }
    }

    @Override
    public void deselectAll() {
        // Clears the flag on every item in the field's list, then rebinds so the adapter shows the
        // change.
        for (VideoItem v:
             videos) {
            v.setSelected(false);
        }
        adapter.setVideos(videos);
    }

    @Override
    public void shareSelected() {
        // Nothing happens before the view exists or once the fragment is detached.
        if (adapter == null || getActivity() == null) return;
        ArrayList<VideoItem> selectedVideos = adapter.getSelectedVideos();

        FileUtil.shareVideos(getActivity(), selectedVideos);

    }
}
