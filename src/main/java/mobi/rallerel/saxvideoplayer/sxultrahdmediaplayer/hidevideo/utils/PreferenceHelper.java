package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app lock's table of locked packages (column "packagename"). The app ships it empty.
 */
public class PreferenceHelper extends SQLiteOpenHelper {
    private SQLiteDatabase db;

    public PreferenceHelper(Context context) {
        super(context, "applock.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE lockedapps (packagename TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    /**
     * "getapppackage" gives the rows of the locked packages; any other name gives null.
     */
    public Cursor getCursor(String name) {
        return "getapppackage".equals(name) ? db.query("lockedapps", new String[]{"packagename"}, null, null, null, null, null) : null;
    }
}
