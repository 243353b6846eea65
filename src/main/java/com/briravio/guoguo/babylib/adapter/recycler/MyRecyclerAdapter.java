/*
 * Binds a list of items to rows: onCreateViewHolder inflates either the layout id that
 * getItemViewType returned or the default layout and attaches one click listener per row, and
 * onBindViewHolder hands each item and its index to the subclass's convert. The list is held by
 * reference, so changes to it show after a notify.
 */
package com.briravio.guoguo.babylib.adapter.recycler;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list adapter: each row is the given layout, filled by convert. A subclass may return layout
 * ids from getItemViewType to show rows of several layouts. Clicks report the row's position in
 * the list view (in a MyRecyclerView: data index + 1).
 */
public abstract class MyRecyclerAdapter<T> extends RecyclerView.Adapter<AdapterViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, View view, int position);
    }

    protected final Context context;
    protected final List<T> data;
    private final int layoutId;
    private OnItemClickListener onItemClickListener;

    public MyRecyclerAdapter(Context context, @LayoutRes int layoutId, List<T> data) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data;
    }

    public abstract void convert(AdapterViewHolder holder, T item, int position);

    public MyRecyclerAdapter<T> setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    @NonNull
    @Override
    public AdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A view type of 1, for example, names no resource, so the row falls back to layoutId;
        // only a real layout resource id is inflated directly.
        int layout = isLayout(viewType) ? viewType : layoutId;
        View itemView = LayoutInflater.from(context).inflate(layout, parent, false);
        final AdapterViewHolder holder = new AdapterViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at click time, because a recycled holder may show
                    // another row than when it was created.
                    onItemClickListener.onItemClick(holder, v, holder.getLayoutPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterViewHolder holder, int position) {
        convert(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty adapter rather than failing.
        return data == null ? 0 : data.size();
    }

    private boolean isLayout(int id) {
        // 0 is RecyclerView's default view type and never a resource id; other ids that are not
        // resources throw NotFoundException and count as not a layout.
        if (id == 0) return false;
        try {
            return "layout".equals(context.getResources().getResourceTypeName(id));
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }
}
