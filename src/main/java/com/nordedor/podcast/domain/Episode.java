/*
 * Read-only episode data: id, name, description and the url to play.
 */
package com.nordedor.podcast.domain;

public class Episode {
    /**
     * Compared with discover entry ids when a recommended cell is tapped.
     */
    private Integer id;
    private String name;
    private String description;
    private String url;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
