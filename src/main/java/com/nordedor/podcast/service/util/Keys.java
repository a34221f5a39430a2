package com.nordedor.podcast.service.util;

public class Keys {
    public static class SharedPreferenceKeys {
        /**
         * The URLs end with a slash, so paths appended to them must not start with one.
         */
        public static final String SERVICE_DOMAIN = "https://radio-service.example/";
        public static final String IP_SERVICE_URL = "https://radio-service.example/ipAddress/";
        public static final String SNKAZURACAST_DOMAIN = "https://nowplaying-api.example/api/nowplaying/";
        public static final String RADIO_ID = "52";
    }
}
