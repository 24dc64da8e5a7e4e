/*
 * A thin wrapper over the default shared preferences. getInstance builds a new helper on each
 * call, and every helper reads the same file, with theme 0 and list view as the defaults.
 */
package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.kxUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the default shared preferences beside "sort_type".
 */
public class PreferenceHelper {
    private final SharedPreferences preferences;

    private PreferenceHelper(Context context) {
        // Taking the application context keeps the helper from holding an activity.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static PreferenceHelper getInstance(Context context) {
        return new PreferenceHelper(context);
    }

    public int getThemeIndex() {
        return preferences.getInt("theme_index", 0);
    }

    public boolean isGridView() {
        return preferences.getBoolean("grid_view", false);
    }

    public void setGridView(boolean gridView) {
        preferences.edit().putBoolean("grid_view", gridView).apply();
    }

    public void setAudioMode(boolean audioMode) {
        preferences.edit().putBoolean("audio_mode", audioMode).apply();
    }
}
