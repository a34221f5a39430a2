/*
 * Holds backend URL constants, built once at class load from the podcast.backend system property,
 * which falls back to fixed hosts.
 */
package com.nordedor.podcast.service.util;

public class Keys {
    public static class SharedPreferenceKeys {
        public static final String SERVICE_DOMAIN = System.getProperty("podcast.backend", "https://radio-service.example/");
        public static final String IP_SERVICE_URL = SERVICE_DOMAIN + "ipAddress/";
        /**
         * Setting the property also moves this URL, giving the backend value followed by
         * api/nowplaying/.
         */
        public static final String SNKAZURACAST_DOMAIN = System.getProperty("podcast.backend", "https://nowplaying-api.example/") + "api/nowplaying/";
        public static final String RADIO_ID = "52";
    }
}
