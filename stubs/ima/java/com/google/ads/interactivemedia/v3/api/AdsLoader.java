/*
 * Stand-in for the IMA ads SDK, which no package registry serves: only the members that the app
 * calls. Every ad request is answered with "no ad" (an ad error), never with an ad.
 */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AdsLoader {

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        // No ad is ever loaded here, so this listener is never called.
    }

    /**
     * Answers on the main thread, as the SDK does, with "no ad" for the request's tag.
     */
    public void requestAds(AdsRequest request) {
        AdErrorEvent event = new AdErrorEvent("No ad for " + request.getAdTagUrl());
        handler.post(() -> {
            for (AdErrorEvent.AdErrorListener listener : errorListeners) {
                listener.onAdError(event);
            }
        });
    }
}
