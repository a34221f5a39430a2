package com.nordedor.podcast.util;

import com.nordedor.podcast.domain.PlayableItem;

/**
 * Player commands that the screens send to MainActivity.
 */
public interface Playable {
    void onTrackPlay(PlayableItem item);

    /**
     * Unlike onTrackPlay, this continues from the seekTo position.
     */
    void onTrackResume(PlayableItem item, long seekTo);

    void onTrackPause();

    void onTrackNext();

    void onTrackPrevious();
}
