/*
 * List adapter that shows each podcast as a PodcastRow built from the context and that podcast.
 */
package com.nordedor.podcast.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.nordedor.podcast.domain.Podcast;
import com.nordedor.podcast.view.PodcastRow;

import java.util.List;

public class PodcastAdapter extends ListAdapter<Podcast> {

    private final Context context;

    public PodcastAdapter(Context context, List<Podcast> podcasts) {
        super(podcasts);
        this.context = context;
    }

    public void setPodcasts(List<Podcast> podcasts) {
        // Replaces the list only; the list view redraws after the caller notifies a data change.
        items = podcasts;
    }

    /**
     * A new row each time: PodcastRow keeps the podcast it was built with.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return new PodcastRow(context, getItem(position));
    }
}
