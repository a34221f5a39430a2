/*
 * Strip of stations showing each one's image and name; onItemClick is not overridden, so taps do
 * nothing.
 */
package com.nordedor.podcast.adapter;

import android.content.Context;

import com.nordedor.podcast.domain.Station;

import java.util.List;

public class RadioSongFavoriteAdapter extends ImageNameAdapter<Station> {

    public RadioSongFavoriteAdapter(Context context, List<Station> stations) {
        super(context, stations);
    }

    public void setStations(List<Station> stations) {
        // Replaces the list only; the caller must notify a data change.
        items = stations;
    }

    @Override
    String getImage(Station item) {
        return item.getImage();
    }

    @Override
    String getName(Station item) {
        return item.getName();
    }
}
