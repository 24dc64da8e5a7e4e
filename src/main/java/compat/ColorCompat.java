package compat;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class ColorCompat {
    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }
}
