/*
 * Request body holding the advertising id and app id, fixed at construction; it has no getters.
 */
package com.nordedor.podcast.service.request;

public class DeviceRequest {
    private final String advertisingId;
    private final String appId;

    public DeviceRequest(String advertisingId, String appId) {
        this.advertisingId = advertisingId;
        this.appId = appId;
    }
}
