/*
 * One-constant enum whose create() hands its class to ServiceFactory with the SNKAZURACAST_DOMAIN
 * preference key.
 */
package com.nordedor.podcast.service;

import com.nordedor.podcast.service.util.Keys;

/**
 * Binds SnkazuracastService to the now-playing domain, with ServiceFactory's settings.
 */
public enum ServiceFactorySnkazuracast {

    SNKAZURACAST_SERVICE(SnkazuracastService.class);

    private final Class<?> clazz;

    ServiceFactorySnkazuracast(Class<?> clazz) {
        this.clazz = clazz;
    }

    /**
     * T is unchecked, so assigning the result to anything but SnkazuracastService throws
     * ClassCastException.
     */
    public <T> T create() {
        return ServiceFactory.create(Keys.SharedPreferenceKeys.SNKAZURACAST_DOMAIN, clazz);
    }
}
