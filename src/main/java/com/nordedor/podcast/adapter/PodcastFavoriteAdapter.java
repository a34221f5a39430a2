/*
 * Strip of podcasts showing each one's image and name; onItemClick is not overridden, so taps do
 * nothing.
 */
package com.nordedor.podcast.adapter;

import android.content.Context;

import com.nordedor.podcast.domain.Podcast;

import java.util.List;

public class PodcastFavoriteAdapter extends ImageNameAdapter<Podcast> {

    public PodcastFavoriteAdapter(Context context, List<Podcast> podcasts) {
        super(context, podcasts);
    }

    public void setPodcasts(List<Podcast> podcasts) {
        // Replaces the list only; the caller must notify a data change for the strip to redraw.
        items = podcasts;
    }

    @Override
    String getImage(Podcast item) {
        return item.getImage();
    }

    @Override
    String getName(Podcast item) {
        return item.getName();
    }
}
