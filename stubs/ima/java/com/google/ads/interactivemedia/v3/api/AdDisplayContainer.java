/*
 * Stand-in for the IMA ads SDK, which no package registry serves: only the members that the app
 * calls. Every ad request is answered with "no ad" (an ad error), never with an ad.
 */
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.Collection;

public class AdDisplayContainer {

    private final VideoAdPlayer player;
    private Collection<CompanionAdSlot> companionSlots;

    AdDisplayContainer(VideoAdPlayer player) {
        this.player = player;
    }

    public void setCompanionSlots(Collection<CompanionAdSlot> companionSlots) {
        // Only stored here; the real SDK shows companion ads in these slots, this stub never does.
        this.companionSlots = companionSlots;
    }
}
