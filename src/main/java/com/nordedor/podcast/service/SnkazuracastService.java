package com.nordedor.podcast.service;

import com.nordedor.podcast.domain.Snkazuracast;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface SnkazuracastService {

    /**
     * The station's api URL is its name under the now-playing domain.
     */
    @GET("{station}")
    Call<Snkazuracast> getCast(@Path("station") String station);
}
