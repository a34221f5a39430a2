package com.nordedor.podcast.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list-backed adapter for the grids and lists; subclasses make the rows.
 */
abstract class ListAdapter<T> extends BaseAdapter {

    /**
     * Subclass setters swap this list; counts and items follow it on the next call.
     */
    protected List<T> items;

    ListAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list does.
        return position;
    }
}
