/*
 * An SQLite table that maps a hidden file's name to its path before hiding. open must be called
 * before add, getOriginalPath or remove, since each of them uses the database it sets.
 */
package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Records where each hidden video came from, keyed by its file name.
 */
public class HiddenVideoStore extends SQLiteOpenHelper {
    private SQLiteDatabase db;

    public HiddenVideoStore(Context context) {
        super(context, "hidden_videos.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // file_name is the primary key, so each name holds at most one path.
        db.execSQL("CREATE TABLE hidden (file_name TEXT PRIMARY KEY, original_path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    public void add(String fileName, String originalPath) {
        ContentValues values = new ContentValues();
        values.put("file_name", fileName);
        values.put("original_path", originalPath);
        // CONFLICT_REPLACE overwrites the path already stored for a name instead of failing.
        db.insertWithOnConflict("hidden", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Null when no path is recorded for the file name.
     */
    public String getOriginalPath(String fileName) {
        try (Cursor cursor = db.query("hidden", new String[]{"original_path"}, "file_name = ?", new String[]{fileName}, null, null, null)) {
            // try-with-resources closes the cursor on both returns. Only the first row is read,
            // and the key allows no second one.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public void remove(String fileName) {
        db.delete("hidden", "file_name = ?", new String[]{fileName});
    }
}
