/*
 * Retrofit interface that POSTs a DeviceRequest body to the devices path; Void means no response
 * body is read.
 */
package com.nordedor.podcast.service;

import com.nordedor.podcast.service.request.DeviceRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface DeviceService {

    @POST("devices")
    Call<Void> storeDevice(@Body DeviceRequest request);
}
