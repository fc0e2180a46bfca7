/*
 * SQLite-backed provider over one table of text keys and values, opened through the helper created
 * in onCreate. query, update and delete pass the caller's selection straight to the table and
 * ignore the uri. insert uses the uri only to build its result. update falls back to insert, which
 * in turn relies on the key's primary-key constraint to replace rows.
 */
package com.calvolia.foundation.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's own key/value store (the shared device, for one): rows of key and value, reached
 * through content://&lt;app&gt;.calvolia/key_value. An insert replaces a row with the same key, and
 * an update of a key that has no row yet adds it.
 */
public class HWContentProvider extends ContentProvider {

    private static final String TABLE = "key_value";
    private SQLiteOpenHelper database;

    @Override
    public boolean onCreate() {
        database = new SQLiteOpenHelper(getContext(), "hw_store.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The primary key on key is what makes CONFLICT_REPLACE in insert overwrite an
                // existing row.
                db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY, value TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // With a null selection, every row is returned.
        return database.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A failed insert returns -1 and so yields null. Otherwise the key is appended to the uri:
        // inserting key "theme" gives .../key_value/theme.
        long row = database.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return row < 0 ? null : Uri.withAppendedPath(uri, values.getAsString("key"));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rows = database.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        // The fallback runs only when the values carry a key. Updating a missing key "a" with key
        // and value inserts the row and reports 1.
        if (rows == 0 && values.containsKey("key")) {
            rows = insert(uri, values) != null ? 1 : 0;
        }
        return rows;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return database.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any uri.
        return null;
    }
}
