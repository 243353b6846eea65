/*
 * Caches the views of one list row by id so repeated binding finds each view only once, and offers
 * chainable setters that fetch a view through that cache and set its text, image, visibility or
 * click listener.
 */
package com.briravio.guoguo.babylib.adapter.recycler;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A row's views, found once by id.
 */
public class AdapterViewHolder extends RecyclerView.ViewHolder {

    /**
     * Maps a view id to the view found under itemView; getView fills it as ids are asked for.
     */
    private final SparseArray<View> views = new SparseArray<>();

    public AdapterViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        // A miss searches itemView once and stores the result; a null result is stored too, so
        // that id is searched again next time.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        // The cast is unchecked: a wrong V fails with ClassCastException where the caller uses the
        // result.
        return (V) view;
    }

    public View getItemView() {
        return itemView;
    }

    public AdapterViewHolder setText2(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
        return this;
    }

    public AdapterViewHolder setText(int id, int stringRes) {
        ((TextView) getView(id)).setText(stringRes);
        return this;
    }

    public AdapterViewHolder setTextResource(int id, int stringRes) {
        return setText(id, stringRes);
    }

    public AdapterViewHolder setImageResource(int id, int drawableRes) {
        ((ImageView) getView(id)).setImageResource(drawableRes);
        return this;
    }

    public AdapterViewHolder setImageResource2(int id, int drawableRes) {
        return setImageResource(id, drawableRes);
    }

    public AdapterViewHolder setVisible(int id, boolean visible) {
        // Hidden means GONE, so the view also gives up its space in the row.
        getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public AdapterViewHolder setOnClickListener2(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
        return this;
    }
}
