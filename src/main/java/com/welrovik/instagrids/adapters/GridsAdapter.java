/*
 * Shows the grid layouts in one horizontal row. Each item view holds nine cells coloured from the
 * nine values of the grid's matrix, with the selected grid highlighted and locked ones faded.
 */
package com.welrovik.instagrids.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welrovik.basecomponents.adapters.BaseAdapter;
import com.welrovik.instagrids.R;
import com.welrovik.instagrids.models.GridsModel;

/**
 * Horizontal list of grid layouts, each drawn as its nine cells: none, photo, or coloured square.
 */
public class GridsAdapter extends BaseAdapter<GridsModel> {

    public GridsAdapter(int layoutId, Context context) {
        super(layoutId, context);
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager(Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    }

    @Override
    public BaseRecycleViewHolder<GridsModel> createViewHolder(View v) {
        return new GridViewHolder(v);
    }

    static class GridViewHolder extends BaseRecycleViewHolder<GridsModel> {

        GridViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The selected grid gets the accent background; locked grids are dimmed.
         */
        @Override
        public void hold(GridsModel item, int position) {
            // The item layout must be a ViewGroup with at least nine children, and cell i takes
            // value i of the matrix in row order. Example: 0 leaves a cell transparent, 2 makes it
            // dark grey, and any other value, such as 1, makes it light grey.
            float[] values = new float[9];
            item.getGridType().getValues(values);
            for (int i = 0; i < values.length; i++) {
                ((ViewGroup) itemView).getChildAt(i).setBackgroundColor(values[i] == 0 ? Color.TRANSPARENT : values[i] == 2 ? Color.DKGRAY : Color.LTGRAY);
            }
            // Selection and lock come from the model, so the adapter must be notified after either
            // changes.
            itemView.setBackgroundColor(item.isSelected() ? itemView.getResources().getColor(R.color.colorAccent) : Color.TRANSPARENT);
            itemView.setAlpha(item.isLocked() ? 0.3f : 1f);
        }
    }
}
