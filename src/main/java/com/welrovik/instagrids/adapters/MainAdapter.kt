/*
 * Lists photos in a three-column grid, loading each photo's file path into a square image view
 * through Glide.
 */
package com.welrovik.instagrids.adapters

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.bumptech.glide.Glide
import com.welrovik.basecomponents.adapters.BaseAdapter
import com.welrovik.basecomponents.views.SquareImageView
import com.welrovik.instagrids.R
import com.welrovik.instagrids.models.PhotoModel

class MainAdapter(layoutID: Int, context: Context?) : BaseAdapter<PhotoModel>(layoutID, context) {

    override fun getLayoutManager(context: Context): RecyclerView.LayoutManager = GridLayoutManager(context, 3)

    override fun createViewHolder(v: View): BaseRecycleViewHolder<PhotoModel> = PhotoViewHolder(v)

    inner class PhotoViewHolder(view: View) : BaseRecycleViewHolder<PhotoModel>(view) {

        // Looked up once per holder and reused each time RecyclerView recycles it.
        private val image: SquareImageView = view.findViewById(R.id.image)

        /**
         * Loads the photo file as a square thumbnail.
         */
        override fun hold(item: PhotoModel, position: Int) {
            // Glide ties the load to the view's context. Loading into a reused view cancels its
            // earlier request, so a recycled cell does not end up with the previous photo.
            Glide.with(image.context)
                    .load(item.path)
                    .into(image)
        }
    }
}
