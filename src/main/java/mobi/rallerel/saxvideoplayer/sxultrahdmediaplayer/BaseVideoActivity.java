/*
 * Applies the saved theme, starts and binds the video service, and plays through that service once
 * overlay permission allows it. onCreate sets the theme and then calls startMediaService. The
 * binding's onServiceConnected stores the service in the shared PlaybackState singleton and may
 * resume or start playback. checkOverlayPermission and onActivityResult both end in
 * resumePlayback, which reloads state.position on the service. Subclasses replace videoFragment
 * and override the empty hooks setVideoList and updateSubtitle.
 */
package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import video.VideoItem;

import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.kxUtil.FileUtil;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.kxUtil.PreferenceHelper;

import videolist.BaseListFragment;
import videolist.PlaceholderVideoList;

import java.util.ArrayList;

import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.videoService.VideoService;

public abstract class BaseVideoActivity extends AppCompatActivity {

    /**
     * Does nothing here; VideoListActivity overrides it to pass the list to its fragment.
     */
    public void setVideoList(ArrayList<VideoItem> videos){

    }
    PlaybackState state = PlaybackState.getInstance();
    /**
     * Static, so it is shared by every instance of every subclass; resumePlayback treats a
     * non-null value as a sign that startMediaService has run.
     */
    protected static Intent serviceIntent;
    boolean serviceConnected;
    /**
     * Starts as a placeholder list; subclasses assign their own fragment in onCreate.
     */
    BaseListFragment videoFragment = new PlaceholderVideoList();
    /**
     * Up to API 22 overlay permission is granted at install, so playback resumes with no check. On
     * later versions playback resumes if the permission is already granted. If it is not granted
     * and requestPermission is true, the system settings page for this package opens. If
     * requestPermission is false, nothing happens.
     */
    @SuppressLint("NewApi")
    public void checkOverlayPermission(Context context, boolean requestPermission) {
        if (Build.VERSION.SDK_INT <= 22) {
            resumePlayback();
            return;
        }
        if(Settings.canDrawOverlays(context)){
            resumePlayback();
        }
        else if(requestPermission){
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
            startActivityForResult(intent, overlayRequestCode);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
    /**
     * If the plain start throws, as it can for a background start on API 26 and later, the service
     * is started as a foreground service instead. The bind that follows is what delivers the
     * service object to onServiceConnected.
     */
    public void startMediaService() {
        serviceIntent = new Intent(this, VideoService.class);
        try {
            startService(serviceIntent);
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT >= 26)
                startForegroundService(serviceIntent);
            else
                startService(serviceIntent);
        }
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Reloads at the position last saved in PlaybackState, with the boolean argument true. The
     * service object comes from PlaybackState, where onServiceConnected stores it.
     */
    public void resumePlayback() {
        if (serviceIntent != null) {
            VideoService service = PlaybackState.getInstance().service;
            service.loadVideo(state.position, true);
        }
    }

    /**
     * Set once the permission screen returns with overlays allowed; a later service connection
     * then resumes playback as well.
     */
    boolean overlayGranted = false;
    int overlayRequestCode = 1;
    @Override
    @TargetApi(23)
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Settings gives no result code; the permission itself tells whether it was granted.
        if(overlayRequestCode==requestCode && Settings.canDrawOverlays(this)){
            overlayGranted= true;
            resumePlayback();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Each connection overwrites the singleton's service field, so every screen reading
     * PlaybackState sees the most recently bound instance.
     */
    protected ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            PlaybackState.getInstance().service = ((VideoService.VideoServiceBinder) service).getService();
            if (overlayGranted) {
                resumePlayback();
            }
            if (state.pendingPlay) {
                // The flag is cleared before playing, so a second connection does not play again.
                // Playback starts from 0, then overlay permission is requested. This screen closes
                // unless the permission screen opened, whose result resumes playback here.
                state.pendingPlay = false;
                state.service.loadVideo(0, false);
                checkOverlayPermission(BaseVideoActivity.this, true);
                if (Build.VERSION.SDK_INT <= 22 || Settings.canDrawOverlays(BaseVideoActivity.this))
                    finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the local flag changes; the service reference in PlaybackState is left in
            // place.
            serviceConnected = false;
        }
    };
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the new orientation so the list can change its column count.
        if (videoFragment != null) {
            videoFragment.onSpanCountChanged(newConfig.orientation);
        }
    }

    @Override
    protected void onCreate(Bundle data) {
        // A stored index outside 0 to 9 falls back to 0, so for example 12 becomes theme 0. The
        // theme is set before super.onCreate so it applies to the views this screen inflates.
        int themeVal = PreferenceHelper.getInstance(this).getThemeIndex();
        if(themeVal<0 || themeVal>9){
            themeVal = 0;
        }
        if (themeVal == 0) {
            setTheme(R.style.AppThemeLightBasic0);
        }
        else if (themeVal == 1) {
            setTheme(R.style.AppThemeLightBasic1);
        }
        if (themeVal == 2) {
            setTheme(R.style.AppThemeLightBasic2);
        }
        if (themeVal == 3) {
            setTheme(R.style.AppThemeLightBasic3);
        }
        if (themeVal == 4) {
            setTheme(R.style.AppThemeLightBasic4);

        }
        if (themeVal == 5) {
            setTheme(R.style.AppThemeLightBasic5);
        }

        if (themeVal == 6) {
            setTheme(R.style.AppThemeLightBasic6);
        }

        if (themeVal == 7) {
            setTheme(R.style.AppThemeLightBasic7);
        }

        if (themeVal == 8) {
            setTheme(R.style.AppThemeLightBasic8);
        }

        if (themeVal == 9) {
            setTheme(R.style.AppThemeLightBasic9);
        }
        super.onCreate(data);
        // Runs on each creation, so every new instance starts and binds the service again.
        startMediaService();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Unbinds only when some connection has stored a service in the shared state.
        if (PlaybackState.getInstance().service != null) {
            this.unbindService(serviceConnection);
        }
    }
    public void updateSubtitle() {
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runtime permission results are passed to FileUtil rather than handled here.
        FileUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    protected void onStart() {
        super.onStart();

    }
}
