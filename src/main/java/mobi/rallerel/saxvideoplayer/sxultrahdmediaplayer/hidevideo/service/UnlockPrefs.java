/*
 * Stores one boolean, "setunlock", in the "AdvanceApplockPreferences" shared preferences, reading
 * false until set; setUnlocked writes with commit, so the value is on disk before it returns.
 */
package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.service;

import android.content.Context;
import android.content.SharedPreferences;

public class UnlockPrefs {

	public Context context;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	public UnlockPrefs(Context context) {
		this.context = context;
	}

	public void setUnlocked(boolean status){
		prefs = context.getSharedPreferences("AdvanceApplockPreferences",Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.putBoolean("setunlock",status);
		editor.commit();
	}

	public boolean isUnlocked(){
		prefs = context.getSharedPreferences("AdvanceApplockPreferences",Context.MODE_PRIVATE);
		return prefs.getBoolean("setunlock", false);

	}

}
