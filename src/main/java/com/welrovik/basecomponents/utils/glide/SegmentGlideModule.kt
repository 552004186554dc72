package com.welrovik.basecomponents.utils.glide

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.module.GlideModule

/**
 * Teaches Glide to load SegmentModels. Glide finds it through the manifest meta-data whose value
 * is "GlideModule".
 */
class SegmentGlideModule : GlideModule {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        registry.prepend(SegmentModel::class.java, SegmentModel::class.java, SegmentModelLoader.Factory())
                .prepend(SegmentModel::class.java, Bitmap::class.java, SegmentBitmapDecoder(glide.bitmapPool))
    }
}
