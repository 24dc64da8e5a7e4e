// Stand-in for Android's media store (authority "media"), video rows only, for Robolectric runs.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "video";
    private static final String[] EXTENSIONS = {".mp4", ".mkv", ".3gp", ".webm", ".avi", ".mov"};
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The rows live in an in-memory database that goes away with the provider, unlike the
        // device's media store, which keeps them across restarts; each run starts empty until
        // addFolder fills it.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                + " _display_name TEXT, bucket_display_name TEXT, _size INTEGER, datetaken INTEGER, mime_type TEXT)");
        return true;
    }

    /** Inserts a row for every video file under folder; returns how many. */
    public static int addFolder(ContentResolver resolver, File folder) {
        int count = 0;
        File[] files = folder.listFiles();
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                count += addFolder(resolver, file);
            } else if (isVideo(file.getName())) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, file.getPath());
                resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                count++;
            }
        }
        return count;
    }

    private static boolean isVideo(String name) {
        String lower = name.toLowerCase();
        for (String extension : EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri is ignored: a single-row uri still returns every matching video row, unlike
        // MediaStore, which narrows the result to that row's id.
        return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** Fills the columns a media scanner would from the _data path, where the values lack them. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String path = row.getAsString("_data");
        if (path != null) {
            File file = new File(path);
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            putIfMissing(row, "title", dot > 0 ? name.substring(0, dot) : name);
            putIfMissing(row, "_display_name", name);
            File parent = file.getParentFile();
            putIfMissing(row, "bucket_display_name", parent == null ? "" : parent.getName());
            if (!row.containsKey("_size")) {
                row.put("_size", file.length());
            }
            putIfMissing(row, "mime_type", "video/" + (dot >= 0 ? name.substring(dot + 1).toLowerCase() : ""));
        }
        long id = db.insert(TABLE, null, row);
        return ContentUris.withAppendedId(uri, id);
    }

    private static void putIfMissing(ContentValues row, String key, String value) {
        if (!row.containsKey(key)) {
            row.put(key, value);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        if (isRowUri(uri)) {
            count = db.delete(TABLE, "_id=?", new String[]{uri.getLastPathSegment()});
        } else {
            count = db.delete(TABLE, selection, selectionArgs);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
        if (isRowUri(uri)) {
            count = db.update(TABLE, values, "_id=?", new String[]{uri.getLastPathSegment()});
        } else {
            count = db.update(TABLE, values, selection, selectionArgs);
        }
        return count;
    }

    private static boolean isRowUri(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+");
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/video";
    }
}
