/*
 * Shows a radio's stations as SongListRow views. A recycled row is rebound with setSong; otherwise
 * a new row is built with the activity, radio, station and pending start item.
 */
package com.nordedor.podcast.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.nordedor.podcast.MainActivity;
import com.nordedor.podcast.domain.PlayableItem;
import com.nordedor.podcast.domain.Radio;
import com.nordedor.podcast.domain.Station;
import com.nordedor.podcast.view.SongListRow;

import java.util.List;

/**
 * Station rows of one radio. The item handed in to start playing goes to the first row built
 * only, so it starts once.
 */
public class RadioSongsAdapter extends ListAdapter<Station> {

    private final MainActivity activity;
    private final Radio radio;
    /**
     * Cleared after its first use; null means a new row starts nothing.
     */
    private PlayableItem playStartSong;

    public RadioSongsAdapter(MainActivity activity, Radio radio, PlayableItem playStartSong) {
        // The radio must be non-null; its station list becomes the initial items.
        super(radio.getStations());
        this.activity = activity;
        this.radio = radio;
        this.playStartSong = playStartSong;
    }

    public void setSongs(List<Station> stations) {
        items = stations;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView instanceof SongListRow) {
            ((SongListRow) convertView).setSong(getItem(position));
            return convertView;
        }
        // Read, then cleared, so only the first newly built row gets the start item, whatever its
        // position; recycled rows never do.
        PlayableItem start = playStartSong;
        playStartSong = null;
        return new SongListRow(activity, radio, getItem(position), start);
    }
}
