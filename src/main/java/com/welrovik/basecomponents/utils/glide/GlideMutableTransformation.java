package com.welrovik.basecomponents.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

/**
 * Makes sure the bitmap Glide passes on is mutable. A mutable input is returned as it is, and an
 * immutable one is replaced by a copy.
 */
public class GlideMutableTransformation implements Transformation<Bitmap> {

    private String key;

    public GlideMutableTransformation(String key) {
        this.key = key;
    }

    @Override
    public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
        Log.d("logd", "transform: ");
        Bitmap image = resource.get();
        Log.d("logd", "transform: " + image.isMutable() );
        // A mutable bitmap is passed on in the resource it came in, so Glide keeps one owner for it.
        if(image.isMutable()) {
            return resource;
        } else {
            // Immutable bitmaps are replaced by a mutable copy
            Bitmap mutable = image.copy(image.getConfig(), true);
            Log.d("logd", "transform: " + mutable.isRecycled() + "= " + image.isRecycled());
            return BitmapResource.obtain(mutable, Glide.get(context).getBitmapPool());
        }
    }

    /**
     * The key is part of the disk cache key. Instances with different keys are cached apart, and
     * equal keys share cached results.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Something that is unique for the "key", since data will be cached to disk
        messageDigest.update((key + "-transform:" + getClass().getSimpleName()).getBytes());
    }
}
