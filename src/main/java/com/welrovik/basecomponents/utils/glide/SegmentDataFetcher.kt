/*
 * Hands Glide a segment model that is already in memory, so there is nothing to read, release or
 * abort.
 */
package com.welrovik.basecomponents.utils.glide

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher

class SegmentDataFetcher(private var segmentModel: SegmentModel) : DataFetcher<SegmentModel> {
    override fun cleanup() {
    }

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in SegmentModel>) {
        // The callback is called at once, on the thread that called loadData.
        callback.onDataReady(segmentModel)
    }

    override fun cancel() {
    }

    override fun getDataClass() = SegmentModel::class.java

    override fun getDataSource() = DataSource.LOCAL
}
