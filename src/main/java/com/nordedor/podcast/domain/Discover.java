package com.nordedor.podcast.domain;

/**
 * A discover entry: with a cover it recommends the episode of the same id, without one it is a
 * tile for the station of the same name.
 */
public class Discover {
    private Integer id;
    private String name;
    private String image;
    private String cover;

    /**
     * Integer, so it may be null; it is matched against Episode ids with equals.
     */
    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getCover() {
        return cover;
    }
}
