/*
 * Keeps its own list of items, inflates one row of the subclass's layout per item and leaves
 * subclasses only the layout id and how an item fills a row; taps go to one optional listener with
 * the row's position and item.
 */
package com.dx.mcbuilder.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items, each shown in one row of {@link #getLayoutId()}, that reports taps to its
 * listener.
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final Context context;
    /**
     * Owned by the adapter: resetData and addData add the given lists' elements here, so later
     * changes to the caller's list do not reach the adapter.
     */
    private final List<T> data = new ArrayList<>();
    private OnRecyclerViewClickListener recyclerViewClickListener;

    public interface OnRecyclerViewClickListener {
        void onItemClick(View view, int position, Object object);
    }

    public BaseRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    protected abstract int getLayoutId();

    protected abstract void bind(View itemView, T item);

    public void setRecyclerViewClickListener(OnRecyclerViewClickListener listener) {
        recyclerViewClickListener = listener;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public void resetData(List<T> list) {
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    public void addData(List<T> list) {
        int start = data.size();
        data.addAll(list);
        // Only the appended range is announced, so rows already shown keep their state; an empty
        // list announces a range of zero.
        notifyItemRangeInserted(start, list.size());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final T item = data.get(position);
        bind(holder.itemView, item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is looked up at tap time, so one set after binding still gets taps,
                // and the position is read from the holder then because the row may have moved
                // since it was bound.
                if (recyclerViewClickListener != null) {
                    recyclerViewClickListener.onItemClick(v, holder.getAdapterPosition(), item);
                }
            }
        });
    }
}
