package com.welrovik.instagrids.models;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.welrovik.basecomponents.utils.RxUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * A photo of the device's media store: its file path and content Uri.
 */
public class PhotoModel {

    private final String path;
    private final Uri uri;

    public PhotoModel(String path, Uri uri) {
        this.path = path;
        this.uri = uri;
    }

    /**
     * Reads all images of the media store, newest first, on an io thread and delivers the list on
     * the main thread.
     */
    public static Observable<List<PhotoModel>> getAllPhotos(Context context) {
        return Observable.fromCallable(() -> {
            List<PhotoModel> photos = new ArrayList<>();
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC, " + MediaStore.Images.Media._ID + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    photos.add(new PhotoModel(cursor.getString(1), ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0))));
                }
                cursor.close();
            }
            return photos;
        }).compose(RxUtils.Companion.<List<PhotoModel>>ObservableIOToMainThreadScheduler());
    }

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        return uri;
    }
}
