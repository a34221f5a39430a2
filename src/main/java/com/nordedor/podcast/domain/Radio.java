/*
 * A radio's name, image, flag_name and stations, with the ad flags and tags it inherits from
 * AdSource.
 */
package com.nordedor.podcast.domain;

import java.util.List;

public class Radio extends AdSource {
    private String name;
    private String image;
    private String flag_name;
    private List<Station> stations;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getFlag_name() {
        return flag_name;
    }

    public List<Station> getStations() {
        return stations;
    }

    /**
     * The only setter; it replaces the station list outright.
     */
    public void setStations(List<Station> stations) {
        this.stations = stations;
    }
}
