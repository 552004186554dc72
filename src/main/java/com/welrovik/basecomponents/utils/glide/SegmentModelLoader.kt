/*
 * Plugs segment models into Glide: each load gets a cache key built from the model's key and a
 * SegmentDataFetcher holding the model, and the factory makes a new loader every time Glide asks
 * for one.
 */
package com.welrovik.basecomponents.utils.glide

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey

/**
 * Loads a segment as itself: SegmentDataFetcher hands the model on to SegmentBitmapDecoder.
 */
class SegmentModelLoader : ModelLoader<SegmentModel, SegmentModel> {

    /**
     * Models with equal keys share Glide's cache entries, so the key must differ wherever the
     * bounds or the file differ.
     */
    override fun buildLoadData(model: SegmentModel, width: Int, height: Int, options: Options) =
            ModelLoader.LoadData<SegmentModel>(ObjectKey(model.key), SegmentDataFetcher(model))

    override fun handles(model: SegmentModel) = true

    class Factory : ModelLoaderFactory<SegmentModel, SegmentModel> {
        override fun build(multiFactory: MultiModelLoaderFactory) = SegmentModelLoader()

        override fun teardown() {
        }
    }
}
