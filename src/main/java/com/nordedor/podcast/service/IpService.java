package com.nordedor.podcast.service;

import com.nordedor.podcast.domain.Ip;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Fetches the device's public address; built by IpServiceFactory.
 */
public interface IpService {

    /**
     * The base URL is the IP address endpoint itself.
     */
    @GET(".")
    Call<Ip> getPublicIp();
}
