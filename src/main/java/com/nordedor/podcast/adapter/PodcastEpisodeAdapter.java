/*
 * Shows a season's episodes as EpisodeRow views. A recycled EpisodeRow is rebound with setEpisode;
 * otherwise a new row is built with the activity, podcast, episode, pending start episode and
 * season.
 */
package com.nordedor.podcast.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.nordedor.podcast.MainActivity;
import com.nordedor.podcast.domain.Episode;
import com.nordedor.podcast.domain.Podcast;
import com.nordedor.podcast.domain.Season;
import com.nordedor.podcast.view.EpisodeRow;

import java.util.List;

/**
 * Episode rows of one season. The episode handed in to start playing goes to the first row built
 * only, so it starts once.
 */
public class PodcastEpisodeAdapter extends ListAdapter<Episode> {

    private final MainActivity activity;
    private final Podcast podcast;
    /**
     * Not final because it is cleared after its first use; null means a new row starts nothing.
     */
    private Episode selectedepisode;
    private final Season selectedseason;

    public PodcastEpisodeAdapter(MainActivity activity, Podcast podcast, List<Episode> episodes, Episode selectedepisode, Season selectedseason) {
        super(episodes);
        this.activity = activity;
        this.podcast = podcast;
        this.selectedepisode = selectedepisode;
        this.selectedseason = selectedseason;
    }

    public void setEpisodes(List<Episode> episodes) {
        items = episodes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows only swap their episode and never receive the start episode.
        if (convertView instanceof EpisodeRow) {
            ((EpisodeRow) convertView).setEpisode(getItem(position));
            return convertView;
        }
        // Read, then cleared, so only the first newly built row gets the start episode, whatever
        // its position; every later new row gets null.
        Episode start = selectedepisode;
        selectedepisode = null;
        return new EpisodeRow(activity, podcast, getItem(position), start, selectedseason);
    }
}
