// Stand-in for Android's media store provider (authority "media"), which Robolectric lacks: the
// images table of content://media/external/images/media kept in SQLite.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.Arrays;

public class MediaProvider extends ContentProvider {

    private static final int IMAGES = 1;
    private static final int IMAGE_ID = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(MediaStore.AUTHORITY, "external/images/media", IMAGES);
        MATCHER.addURI(MediaStore.AUTHORITY, "external/images/media/#", IMAGE_ID);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = getContext().openOrCreateDatabase("media.db", 0, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, "
                + "_display_name TEXT, title TEXT, mime_type TEXT, _size INTEGER, width INTEGER, height INTEGER, "
                + "orientation INTEGER, date_added INTEGER, date_modified INTEGER, datetaken INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db.query("images", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // A single image's type is always image/jpeg here, whatever its mime_type column holds,
        // and every other Uri gets the collection type; Android's media provider reads a row's
        // type from that column.
        return MATCHER.match(uri) == IMAGE_ID ? "image/jpeg" : "vnd.android.cursor.dir/image";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != IMAGES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        ContentValues row = new ContentValues(values);
        if (!row.containsKey(MediaStore.Images.Media.DATE_ADDED)) {
            row.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        }
        Uri inserted = ContentUris.withAppendedId(uri, db.insertOrThrow("images", null, row));
        getContext().getContentResolver().notifyChange(inserted, null);
        return inserted;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete("images", where(uri, selection), args(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update("images", values, where(uri, selection), args(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * A single image's Uri adds its id to the selection.
     */
    private String where(Uri uri, String selection) {
        // Only the external images collection and its rows are matched; other media store Uris,
        // such as audio, video, files or the internal volume, throw here, though Android's media
        // provider serves them.
        switch (MATCHER.match(uri)) {
            case IMAGES:
                return selection;
            case IMAGE_ID:
                return selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private String[] args(Uri uri, String[] selectionArgs) {
        if (MATCHER.match(uri) != IMAGE_ID) {
            return selectionArgs;
        }
        String[] args = selectionArgs == null ? new String[1] : Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
        args[args.length - 1] = uri.getLastPathSegment();
        return args;
    }
}
