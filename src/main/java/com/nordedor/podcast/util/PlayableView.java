package com.nordedor.podcast.util;

/**
 * A view that shows whether its item is playing.
 */
public interface PlayableView {
    /**
     * Shows the item as playing; onTrackPause shows it paused.
     */
    void onTrackStart();

    void onTrackPause();
}
