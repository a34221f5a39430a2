package com.nordedor.podcast.domain;

import java.util.List;

/**
 * One app's content as the backend sends it: the app's flags and its resources.
 */
public class AudioContent {
    /**
     * There are no setters, so nothing in this class changes these values.
     */
    private App app;
    private Resources resources;

    public App getApp() {
        return app;
    }

    public Resources getResources() {
        return resources;
    }

    /**
     * The menu flags are strings: "1" shows a section, "0" or null hides it.
     */
    public static class App {
        private String flag_podcast;
        private String flag_radio;
        private String flag_discover;

        public String getFlag_podcast() {
            return flag_podcast;
        }

        public String getFlag_radio() {
            return flag_radio;
        }

        public String getFlag_discover() {
            return flag_discover;
        }
    }

    /**
     * Any list is null when it is not filled in; readers must check before iterating.
     */
    public static class Resources {
        private List<Podcast> podcasts;
        private List<Radio> radios;
        private List<Discover> discover;

        public List<Podcast> getPodcasts() {
            return podcasts;
        }

        public List<Radio> getRadios() {
            return radios;
        }

        public List<Discover> getDiscover() {
            return discover;
        }
    }
}
