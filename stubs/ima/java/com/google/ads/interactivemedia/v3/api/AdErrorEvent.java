/*
 * Stand-in for the IMA ads SDK, which no package registry serves: only the members that the app
 * calls. Every ad request is answered with "no ad" (an ad error), never with an ad.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdErrorEvent {

    public interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }

    private final String message;

    AdErrorEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
