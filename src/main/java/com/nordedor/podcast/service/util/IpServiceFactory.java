package com.nordedor.podcast.service.util;

import com.nordedor.podcast.service.IpService;
import com.nordedor.podcast.service.ServiceFactory;

/**
 * Binds IpService to the IP address endpoint, with ServiceFactory's settings.
 */
public enum IpServiceFactory {

    IP_SERVICE(IpService.class);

    private final Class<?> clazz;

    IpServiceFactory(Class<?> clazz) {
        this.clazz = clazz;
    }

    public <T> T create() {
        // IpService asks for ".", so the request goes to this base URL itself, which Retrofit
        // needs to end in "/".
        return ServiceFactory.create(Keys.SharedPreferenceKeys.IP_SERVICE_URL, clazz);
    }
}
