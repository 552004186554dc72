package com.welrovik.basecomponents.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items, each inflated from one layout. The RecyclerView it is
 * attached to gets the layout manager of getLayoutManager.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseAdapter.BaseRecycleViewHolder<T>> {

    protected List<T> originalItems;
    protected int layoutId;
    protected Context context;
    private OnItemClickListener<T> onItemClickListener;

    public BaseAdapter(List<T> originalItems, int layoutId, Context context) {
        this.originalItems = originalItems;
        this.layoutId = layoutId;
        this.context = context;
    }

    public BaseAdapter(int layoutId, Context context) {
        this(new ArrayList<>(), layoutId, context);
    }

    public abstract RecyclerView.LayoutManager getLayoutManager(Context context);

    public abstract BaseRecycleViewHolder<T> createViewHolder(View v);

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(getLayoutManager(recyclerView.getContext()));
    }

    @NonNull
    @Override
    public BaseRecycleViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecycleViewHolder<T> holder, int position) {
        T item = originalItems.get(position);
        holder.hold(item, position);
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClicked(item, holder.getAdapterPosition(), v);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemLongClicked(item, holder.getAdapterPosition(), v);
            }
            return onItemClickListener != null;
        });
    }

    @Override
    public int getItemCount() {
        return originalItems.size();
    }

    public void clear() {
        originalItems.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<T> items) {
        originalItems.addAll(items);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public static abstract class BaseRecycleViewHolder<T> extends RecyclerView.ViewHolder {

        public BaseRecycleViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void hold(T item, int position);
    }

    public interface OnItemClickListener<T> {

        void onItemClicked(T item, int position, View v);

        void onItemLongClicked(T item, int position, View v);
    }
}
