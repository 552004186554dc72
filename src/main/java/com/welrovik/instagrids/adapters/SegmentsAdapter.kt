/*
 * Shows segments in a three-column grid through the shared base adapter. Each view holder passes
 * its segment to the item layout through data binding. The layout's "model" attribute then runs
 * the static binding adapter, which sets the watermark logo and starts a Glide load with the
 * segment itself as the model. Item ids come from each segment's stored position rather than from
 * its index in the list.
 */
package com.welrovik.instagrids.adapters

import android.content.Context
import android.databinding.BindingAdapter
import android.databinding.DataBindingUtil
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.welrovik.basecomponents.adapters.BaseAdapter
import com.welrovik.instagrids.databinding.ExportItemBinding
import com.welrovik.instagrids.models.SegmentModel
import com.welrovik.instagrids.views.WatermarkImageView

import kotlin.jvm.JvmStatic

class SegmentsAdapter : BaseAdapter<SegmentModel> {

    constructor(originalItems: MutableList<SegmentModel>, layoutID: Int, context: Context?)
            : super(originalItems, layoutID, context)

    constructor(layoutID: Int, context: Context?) : super(layoutID, context)


    /**
     * Three columns, so position 4 falls in the second row, second column.
     */
    override fun getLayoutManager(context: Context): RecyclerView.LayoutManager = GridLayoutManager(context, 3)

    override fun createViewHolder(v: View): BaseRecycleViewHolder<SegmentModel> = SegmentViewHolder(v)

    /**
     * The id follows the segment's own grid position, so it stays the same if the list order
     * changes.
     */
    override fun getItemId(position: Int) = originalItems[position].position.toLong()

    inner class SegmentViewHolder(view: View) : BaseRecycleViewHolder<SegmentModel>(view) {

        private var binding: ExportItemBinding = DataBindingUtil.bind(view)


        override fun hold(item: SegmentModel, position: Int) {
            binding.segment = item
        }
    }

    companion object {

        @BindingAdapter("model")
        @JvmStatic fun loadImage(view: WatermarkImageView, model: SegmentModel) {
            // The logo is set before the load, so a reused view never keeps the previous segment's
            // watermark state.
            view.showLogo(model.watermark)

            // RGB_565 uses two bytes per pixel and has no alpha. The low encode quality applies
            // only when Glide compresses a bitmap it writes.
            Glide.with(view.context)
                    .load(model)
                    .apply(RequestOptions()
                            .format(DecodeFormat.PREFER_RGB_565)
                            .encodeQuality(30))
                    .into(view)
        }
    }
}
