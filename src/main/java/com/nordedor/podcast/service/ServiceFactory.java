/*
 * Builds Retrofit proxies for the service interfaces bound to each enum constant. Every proxy
 * shares one Gson converter and one HTTP client with 40-second read and connect timeouts. The
 * static block configures a single Retrofit builder once. Each constant's create() then builds
 * from that builder, and the static create reuses it against another base URL.
 */
package com.nordedor.podcast.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public enum ServiceFactory {

    RADIO_SERVICE(RadioService.class),
    DEVICE_SERVICE(DeviceService.class);

    private final Class<?> clazz;
    private static final Retrofit.Builder retrofitBuilder;
    private static final Gson gson;

    ServiceFactory(Class<?> clazz) {
        this.clazz = clazz;
    }

    static {
        gson = new GsonBuilder().create();

        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder()
                .readTimeout(40, TimeUnit.SECONDS)
                .connectTimeout(40, TimeUnit.SECONDS);

        // The base URL comes from the podcast.backend system property, with the built-in default
        // used when that property is unset.
        retrofitBuilder = new Retrofit.Builder()
                .baseUrl(System.getProperty("podcast.backend", "https://audio-backend.example/"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient.build());
    }

    @SuppressWarnings("unchecked")
    public <T> T create(){
        Retrofit retrofit = retrofitBuilder.build();
        // The cast is unchecked, so a caller that asks for the wrong interface type only fails
        // with a ClassCastException at use.
        return (T) retrofit.create(this.clazz);
    }

    /**
     * The same settings against another base URL.
     */
    @SuppressWarnings("unchecked")
    public static <T> T create(String baseUrl, Class<?> clazz) {
        return (T) retrofitBuilder.build().newBuilder().baseUrl(baseUrl).build().create(clazz);
    }
}
