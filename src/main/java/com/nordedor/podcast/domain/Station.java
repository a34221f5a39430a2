/*
 * Read-only station data: id, name, description, image, url and api_url. With no setters or
 * constructor, the fields stay null unless filled by reflection.
 */
package com.nordedor.podcast.domain;

public class Station {
    private Integer id;
    private String name;
    private String description;
    private String image;
    private String url;
    private String api_url;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getApi_url() {
        return api_url;
    }
}
