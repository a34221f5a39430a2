/*
 * Grid adapter that makes a RadioDiscoverGridRow for each discover entry.
 */
package com.nordedor.podcast.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.nordedor.podcast.domain.Discover;
import com.nordedor.podcast.view.RadioDiscoverGridRow;

import java.util.List;

public class RadioDiscoverGridAdapter extends ListAdapter<Discover> {

    private final Context context;

    public RadioDiscoverGridAdapter(Context context, List<Discover> discovers) {
        super(discovers);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Makes a new row on every call and ignores convertView, because each row keeps its entry
        // for getDiscover and has no way to rebind.
        return new RadioDiscoverGridRow(context, getItem(position));
    }
}
