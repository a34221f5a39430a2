/*
 * A season number and that season's episodes, both read-only.
 */
package com.nordedor.podcast.domain;

import java.util.List;

public class Season {
    private int season;
    private List<Episode> episodes;

    public int getSeason() {
        return season;
    }

    public List<Episode> getEpisodes() {
        return episodes;
    }
}
