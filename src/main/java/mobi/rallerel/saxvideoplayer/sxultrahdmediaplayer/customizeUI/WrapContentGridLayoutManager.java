/*
 * A GridLayoutManager subclass that only passes the context and span count to its parent and adds
 * no behaviour.
 */
package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.customizeUI;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class WrapContentGridLayoutManager extends GridLayoutManager {
    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
