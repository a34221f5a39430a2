/*
 * Cells show each entry's cover and name. A tap walks every podcast, season and episode of the
 * activity's loaded content in order. On the first episode whose id matches the entry's, it
 * replaces the main fragment with the episodes screen for that podcast, season and episode, kept
 * on the back stack.
 */
package com.nordedor.podcast.adapter;

import android.app.Activity;

import com.nordedor.podcast.MainActivity;
import com.nordedor.podcast.R;
import com.nordedor.podcast.domain.Discover;
import com.nordedor.podcast.domain.Episode;
import com.nordedor.podcast.domain.Podcast;
import com.nordedor.podcast.domain.Season;
import com.nordedor.podcast.fragment.PodcastEpisodesDiscoverFragment;

import java.util.List;

/**
 * The recommended row: a tap opens the podcast season holding the episode of the entry's id,
 * starting that episode.
 */
public class DiscoverRecommendedAdapter extends ImageNameAdapter<Discover> {

    public DiscoverRecommendedAdapter(Activity activity, List<Discover> discovers) {
        super(activity, discovers);
    }

    @Override
    String getImage(Discover item) {
        return item.getCover();
    }

    @Override
    String getName(Discover item) {
        return item.getName();
    }

    @Override
    void onItemClick(Discover item) {
        // Taps assume the adapter was built with a MainActivity; any other activity throws
        // ClassCastException here.
        MainActivity activity = (MainActivity) context;
        for (Podcast podcast : activity.getAudioContent().getResources().getPodcasts()) {
            for (Season season : podcast.getEpisodes()) {
                for (Episode episode : season.getEpisodes()) {
                    // Integer.equals compares values, so ids 7 and 7 match even as separate
                    // objects; an episode with a null id throws.
                    if (episode.getId().equals(item.getId())) {
                        activity.getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fragment_layout, PodcastEpisodesDiscoverFragment.newInstance(activity, podcast, season, episode), "PodcastEpisodesDiscoverFragment")
                                .addToBackStack("DiscoverFragment").commit();
                        // Stops at the first match; with no match the tap does nothing.
                        return;
                    }
                }
            }
        }
    }
}
