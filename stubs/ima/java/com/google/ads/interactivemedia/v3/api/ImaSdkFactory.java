/*
 * Stand-in for the IMA ads SDK, which no package registry serves: only the members that the app
 * calls. Every ad request is answered with "no ad" (an ad error), never with an ad.
 */
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class ImaSdkFactory {

    private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

    public static ImaSdkFactory getInstance() {
        return INSTANCE;
    }

    public static AdDisplayContainer createAudioAdDisplayContainer(Context context, VideoAdPlayer player) {
        return new AdDisplayContainer(player);
    }

    public ImaSdkSettings createImaSdkSettings() {
        return new ImaSdkSettings();
    }

    public CompanionAdSlot createCompanionAdSlot() {
        return new CompanionAdSlot();
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest();
    }

    public AdsLoader createAdsLoader(Context context, ImaSdkSettings settings, AdDisplayContainer container) {
        // This stub ignores all three arguments; the real SDK's loader plays ads through the given
        // container.
        return new AdsLoader();
    }
}
