/*
 * A LinearLayoutManager subclass whose one constructor forwards the context, orientation and
 * reverse-layout flag unchanged, adding no behaviour.
 */
package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.customizeUI;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
