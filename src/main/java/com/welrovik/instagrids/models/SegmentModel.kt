/*
 * Describes one grid segment: the source image path, its bounds in that image, its position and
 * its export and watermark flags, exposed through the Glide segment interface.
 */
package com.welrovik.instagrids.models

import android.graphics.RectF

data class SegmentModel(var path: String,
                        var bounds: RectF,
                        var exported: Boolean = false,
                        var position: Int,
                        var watermark: Boolean = false)
    : com.welrovik.basecomponents.utils.glide.SegmentModel {
    override fun toString(): String {
        // The text leaves out exported and watermark, and it also serves as key.
        return "SegmentModel(path='$path', bounds=$bounds, position=$position)"
    }

    val textPosition: String
        get() = position.toString()

    /**
     * Two segments that differ only in exported or watermark get the same key.
     */
    override val key: String
        get() = toString()

    override val segmentBounds: RectF
        get() = bounds

    override val imagePath: String
        get() = path

}
