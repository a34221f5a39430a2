/*
 * Stand-in for the IMA ads SDK, which no package registry serves: only the members that the app
 * calls. Every ad request is answered with "no ad" (an ad error), never with an ad.
 */
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

public class CompanionAdSlot {

    private ViewGroup container;
    private int width, height;

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void setSize(int width, int height) {
        // Only stored here; the real SDK draws companion ads into the container at this size.
        this.width = width;
        this.height = height;
    }
}
