package com.welrovik.basecomponents.utils.glide

import android.graphics.RectF

/**
 * A piece of an image file for Glide: the part of the image at imagePath inside segmentBounds.
 * key tells pieces apart in Glide's caches.
 */
interface SegmentModel {
    val key: String
    val segmentBounds: RectF
    val imagePath: String
}
