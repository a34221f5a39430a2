/*
 * Nested holder: now_playing carries the playlist name and a Song, and the Song carries artist and
 * title, each read through plain getters.
 */
package com.nordedor.podcast.domain;

/**
 * A station's now-playing answer: the playlist and the song on air.
 */
public class Snkazuracast {
    /**
     * Any level can be null when unset, so readers check each one before chaining down to the
     * song's title.
     */
    private NowPlaying now_playing;

    public NowPlaying getNow_playing() {
        return now_playing;
    }

    public static class NowPlaying {
        private String playlist;
        private Song song;

        public String getPlaylist() {
            return playlist;
        }

        public Song getSong() {
            return song;
        }
    }

    public static class Song {
        private String artist;
        private String title;

        public String getArtist() {
            return artist;
        }

        public String getTitle() {
            return title;
        }
    }
}
