package com.briravio.guoguo.babylib.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.List;

/**
 * An XRecyclerView over the list its adapter shows. Positions given here are data indexes;
 * the refresh header takes adapter position 0.
 */
public class MyRecyclerView<T> extends XRecyclerView {

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The list its adapter shows: the adapter keeps it, the view reads nothing from it. */
    public void setDataList(List<T> list) {
    }

    /** The item at this data index changed. */
    public void refreshItem(int position) {
        if (getAdapter() != null) getAdapter().notifyItemChanged(position + 1);
    }

    /** An item was inserted into the list at this data index. */
    public void onItemInserted(List<T> list, int position) {
        if (getAdapter() != null) getAdapter().notifyItemInserted(position + 1);
    }

    /** An item was removed from the list at this data index. */
    public void onItemRemoved(List<T> list, int position) {
        if (getAdapter() != null) {
            getAdapter().notifyItemRemoved(position + 1);
            getAdapter().notifyItemRangeChanged(position + 1, list.size() - position);
        }
    }
}
