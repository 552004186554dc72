package com.welrovik.basecomponents.utils.glide

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Rect
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapResource

/**
 * Decodes only the segment's bounds out of the image at its path, so a tile of a large photo
 * never needs the whole photo in memory.
 */
class SegmentBitmapDecoder(private val bitmapPool: BitmapPool) : ResourceDecoder<SegmentModel, Bitmap> {

    override fun handles(source: SegmentModel, options: Options) = true

    override fun decode(source: SegmentModel, width: Int, height: Int, options: Options): Resource<Bitmap>? {
        val decoder = BitmapRegionDecoder.newInstance(source.imagePath, false)
        try {
            val bounds = Rect()
            source.segmentBounds.round(bounds)
            return BitmapResource.obtain(decoder.decodeRegion(bounds, BitmapFactory.Options()), bitmapPool)
        } finally {
            decoder.recycle()
        }
    }
}
