// Stand-in for the video engine's player factory: makes a MediaPlayer2.
package mediaplayer;

import android.content.Context;

import trackselection.MediaSourceFactory;

public class PlayerFactory {
    public static MediaPlayer2 create(Context context, MediaSourceFactory mediaSourceFactory) {
        return new MediaPlayer2(context);
    }
}
