package com.nordedor.podcast.domain;

import java.util.List;

/**
 * A podcast; its "episodes" are its seasons, each holding that season's episodes.
 */
public class Podcast extends AdSource {
    private Integer id;
    private String name;
    private String image;
    private List<Season> episodes;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public List<Season> getEpisodes() {
        return episodes;
    }

    /**
     * The number of episodes over all seasons.
     */
    public int getEpisodesCount() {
        int count = 0;
        // Seasons and each season's episode list must be non-null; seasons of 3 and 5 episodes
        // give 8, and none gives 0.
        for (Season season : episodes) {
            count += season.getEpisodes().size();
        }
        return count;
    }
}
