/*
 * Shows the videos of the folder held in PlaybackState through a VideoListFragment. The toolbar
 * menu switches between list and grid layouts, sorts the list and, in multi-select mode, plays,
 * shares or deletes the selection. The sort code is kept both in the "sort_type" preference and in
 * the static sortType, and each path that builds a new fragment applies the sort again. Back and
 * up leave multi-select mode before they leave the screen. Two interstitial ads are loaded: one on
 * each resume, shown only through showAdIfReady, and one shortly after creation.
 */
package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import video.VideoItem;

import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.kxUtil.PreferenceHelper;

import videolist.VideoListFragment;

import java.util.ArrayList;

public class VideoListActivity extends BaseVideoActivity {
    /**
     * Sort code: 0 is title A to Z, 1 is title Z to A, 2 is size sort, and any other value
     * applies no sort. onCreate assigns it from the "sort_type" preference, the menu's sorts
     * assign it with the preference, and onResume reads it back.
     */
    public static int sortType;
    /**
     * Loading dialog for the delayed interstitial; onDestroy dismisses it if it was created.
     */
    private ProgressDialog loadingDialog;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    private com.facebook.ads.InterstitialAd facebookInterstitial;


    /**
     * Forwards the list to the current fragment; a null fragment drops it.
     */
    @Override
    public void setVideoList(ArrayList<VideoItem> list) {
        if (videoFragment == null)
            return;
        videoFragment.setVideos(list);
    }
    /**
     * Builds a fresh interstitial object on each call, and onResume calls it on every resume. Two
     * of the listener overrides set the field back to null, after which showAdIfReady does nothing
     * until the next resume.
     */
    private void loadAdMobInterstitial(Context context) {
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
        adMobInterstitial.a(context.getResources().getString(R.string.admob_interstitial));
        adMobInterstitial.a(new AdRequest.Builder().a());
        adMobInterstitial.a(new AdListener() {
            @Override
            public void a() {
                super.a();
                adMobInterstitial = null;
            }

            @Override
            public void a(int i) {
                super.a(i);
                adMobInterstitial = null;
                Log.i("dsityadmobintr", "onAdFailedToLoad: " + i);
            }

            @Override
            public void c() {
                super.c();
                Log.i("dsityadmobintr", "onAdLeftApplication: ");
            }

            @Override
            public void d() {
                super.d();
            }

            @Override
            public void e() {
                super.e();
            }
        });
    }

    public void setActionBarTitle(final String title){
        if(getSupportActionBar()!=null)
            getSupportActionBar().setTitle(title);
    }
    /**
     * In multi-select mode the up arrow only leaves selection mode; otherwise it closes the
     * screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        if (!state.multiSelectMode)
            finish();
        else
            exitSelectionMode();
        return true;
    }
    /**
     * Same rule as the up arrow: in multi-select mode the first press leaves selection mode, and
     * only a later press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (!state.multiSelectMode) {
            super.onBackPressed();
        } else
            exitSelectionMode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, so the base class has already applied the theme and started
        // the service before the layout is set.
        super.onCreate(savedInstanceState);
        // Replaces the base placeholder before the fragment transaction below uses it.
        videoFragment = new VideoListFragment();
        setContentView(R.layout.activity_folder_detail);

        // Hides the status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The Facebook interstitial starts loading 1000 ms after creation, unless the screen is
        // gone by then. It shows a non-cancelable dialog while it loads.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed())
                    loadFacebookInterstitial();
            }
        },1000);



        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, videoFragment);
        transaction.commit();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        if(state.folder!=null && state.folder.getName()!=null)
            setActionBarTitle(state.folder.getName());

        // A missing preference reads as 0, so a first launch sorts by title A to Z. The value is
        // copied to sortType so onResume can reuse it without reading preferences.
        int sort = PreferenceManager.getDefaultSharedPreferences(this).getInt("sort_type", 0);
        sortType = sort;
        if (sort == 0)
            videoFragment.sortByTitleAscending();
        else if (sort == 1)
            videoFragment.sortByTitleDescending();
        else if (sort == 2)
            videoFragment.applySizeSort();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Multi-select mode gets the selection actions. Otherwise the "first" menu is used when
        // the grid preference is set, and "first1" when it is not.
        if (!state.multiSelectMode) {
            if(PreferenceHelper.getInstance(VideoListActivity.this).isGridView()) {
                getMenuInflater().inflate(R.menu.first, menu);
            }
            else {
                getMenuInflater().inflate(R.menu.first1, menu);}
        }
        else {
            getMenuInflater().inflate(R.menu.menu_multiselected_option, menu);
        }

        return true;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the interstitial and dismisses the loading dialog so neither outlives the screen.
        if (facebookInterstitial != null) {
            facebookInterstitial = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

    }



    /**
     * Called by back, up, the play action and updateSubtitle when the count reaches zero. It
     * restores the folder name as the title and clears the fragment's selection.
     */
    private void exitSelectionMode() {
        state.multiSelectMode = false;
        setActionBarTitle(state.folder.getName());
        if (videoFragment != null)
            videoFragment.deselectAll();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        int id = menuitem.getItemId();
        Handler handler = new Handler();
        // Switching layout saves the grid flag, builds a fresh fragment, swaps it in after 500 ms
        // and applies the stored sort at 600 ms. Both runnables post to the main thread's queue,
        // so the sort runs 100 ms after the swap.
        if (id == R.id.action_view_list) {
            PreferenceHelper.getInstance(VideoListActivity.this).setGridView(false);
            videoFragment = new VideoListFragment();
            handler.postDelayed(() -> {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, videoFragment);
                transaction.commit();
            }, 500);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int sort = PreferenceManager.getDefaultSharedPreferences(VideoListActivity.this).getInt("sort_type", 0);
                    if (sort == 0)
                        videoFragment.sortByTitleAscending();
                    else if (sort == 1)
                        videoFragment.sortByTitleDescending();
                    else if (sort == 2)
                        videoFragment.applySizeSort();
                }
            }, 600);

        }
        // Same timed sequence as the list switch, with the grid flag saved as true.
        if (id == R.id.action_view_grid) {
            PreferenceHelper.getInstance(VideoListActivity.this).setGridView(true);

            videoFragment = new VideoListFragment();
            handler.postDelayed(() -> {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, videoFragment);
                transaction.commit();
            }, 500);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int sort = PreferenceManager.getDefaultSharedPreferences(VideoListActivity.this).getInt("sort_type", 0);
                    if (sort == 0)
                        videoFragment.sortByTitleAscending();
                    else if (sort == 1)
                        videoFragment.sortByTitleDescending();
                    else if (sort == 2)
                        videoFragment.applySizeSort();
                }
            }, 600);
        }


        // Starts playback through the fragment, then leaves multi-select mode.
        if (id == R.id.action_play) {
            videoFragment.playVideo();

            exitSelectionMode();
        } else if (id == R.id.action_share)
            videoFragment.shareSelected();
        else if (id == R.id.action_delete)
            videoFragment.deleteSelected();
        else if (id == R.id.menu_sort_by_az) {
            // The preference is saved asynchronously with apply() and the sort is applied at once.
            // The static sortType is updated too, so onResume keeps the choice.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putInt("sort_type", 0);
            editor.apply();
            sortType = 0;
            videoFragment.sortByTitleAscending();
        } else if (id == R.id.menu_sort_by_za) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putInt("sort_type", 1);
            editor.apply();
            sortType = 1;
            videoFragment.sortByTitleDescending();
        } else if (id == R.id.menu_sort_by_size) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putInt("sort_type", 2);
            editor.apply();
            sortType = 2;
            videoFragment.applySizeSort();
        } else if (id == R.id.action_go_to_playing) {

            // Opens the player screen only when a service is bound and an item is current;
            // otherwise a short toast says nothing is playing.
            if (state.service != null && state.currentItem != null) {
                Intent intent = new Intent(this, PlayVideoActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_stay_x);
            } else {
                Toast.makeText(this, getString(R.string.no_video_playing), Toast
                        .LENGTH_SHORT).show();
            }
        }
        // Returning false leaves the event unconsumed, which lets AppCompat route the home item on
        // to onSupportNavigateUp.
        return false;
    }

    /**
     * The menu is cleared and inflated again each time it is prepared, so entering or leaving
     * multi-select mode and switching layouts show the matching items.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();

        if (!state.multiSelectMode) {
            if(PreferenceHelper.getInstance(VideoListActivity.this).isGridView()) {
                getMenuInflater().inflate(R.menu.first, menu);
            }
            else {
                getMenuInflater().inflate(R.menu.first1, menu);}
        }
        else
            getMenuInflater().inflate(R.menu.menu_multiselected_option, menu);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new ad object is requested on every resume, replacing any earlier one.
        loadAdMobInterstitial(VideoListActivity.this);
        // needsRefresh swaps in a new fragment built from the current folder, attached at once so
        // the sort below reaches it, and clears the flag.
        if (state.needsRefresh) {
            state.needsRefresh = false;
            videoFragment = new VideoListFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, videoFragment).commitNow();
        }
        // The sort comes from the static field, which onCreate and the menu sorts keep in step
        // with the preference.
        int sort = sortType;
        if (sort == 0)
            videoFragment.sortByTitleAscending();
        else if (sort == 1)
            videoFragment.sortByTitleDescending();
        else if (sort == 2)
            videoFragment.applySizeSort();
    }

    /**
     * Sets the title from the fragment's selection count. Zero leaves multi-select mode; otherwise
     * 3 selected, for example, gives "3 " followed by the video string.
     */
    @Override
    public void updateSubtitle() {
        if (videoFragment == null)
            return;
        int count = videoFragment.getSelectedCount();
        if (count == 0)
            exitSelectionMode();
        else {
            if(getSupportActionBar()!=null)
                getSupportActionBar().setTitle(String.valueOf(count)+" "+getString(R.string.video));
        }
    }

    /**
     * The dialog is shown first, then the ad gets 5000 ms; if the dialog is still showing at that
     * point it is dismissed and the ad is dropped. The load callback checks the field first, so an
     * ad dropped by that timeout or by onError is never shown.
     */
    private void loadFacebookInterstitial() {
        loadingDialog = new ProgressDialog(this, R.style.FbAdDialogStyle);
        loadingDialog.setMessage("Please wait ad is loading..");
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        facebookInterstitial = null;
                    }
                }
            }, 5000L);
        } catch (Exception e) {
        }
        this.loadingDialog.setCancelable(false);
        this.facebookInterstitial = new com.facebook.ads.InterstitialAd(this,
                getString(R.string.fb_interstitial));
        this.facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                    loadingDialog.dismiss();
                    facebookInterstitial.show();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("hr", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());
                facebookInterstitial = null;
                loadingDialog.dismiss();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                facebookInterstitial = null;
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        this.facebookInterstitial.loadAd();
    }

    /**
     * Does nothing once the listener has cleared the field or before onResume has loaded one.
     */
    public void showAdIfReady() {
        if (adMobInterstitial != null && adMobInterstitial.b()) {
            adMobInterstitial.c();
        }

    }
}
