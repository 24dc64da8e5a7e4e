package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * The PIN lock's settings in the private "pin_prefs" file. Strings read "" and numbers read 0
 * until they are saved.
 */
public class PinPrefs {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("pin_prefs", Context.MODE_PRIVATE);
    }

    public static void save(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void save(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    /**
     * A drawable is stored by its resource name; null when none was stored.
     */
    public static Drawable getDrawable(Context context, String key) {
        int id = context.getResources().getIdentifier(getString(context, key), "drawable", context.getPackageName());
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }
}
