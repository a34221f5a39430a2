package com.nordedor.podcast.service.player;

import android.content.Context;
import android.net.Uri;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

/**
 * Requests IMA ads for the player service and plays them on its shared player. The player is
 * claimed for the request and handed back when the ad ends or when no ad comes.
 */
public class ImaService {

    private final Context context;
    /**
     * Builds the progressive sources that ad media is played from.
     */
    private final DefaultDataSourceFactory dataSourceFactory;
    private final AudioPlayerService.SharedAudioPlayer sharedAudioPlayer;
    /**
     * Null until init; requestAds hands the player straight back while it is null.
     */
    private AdsLoader adsLoader;
    private AdsManager adsManager;

    /**
     * Plays ad media on the shared player; the end of an ad hands the player back.
     */
    public final VideoAdPlayer imaVideoAdPlayer = new VideoAdPlayer() {
        @Override
        public void loadAd(AdMediaInfo adMediaInfo) {
            // The ad replaces the player's media, so the player is claimed before prepare.
            sharedAudioPlayer.claim();
            sharedAudioPlayer.prepare(new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(Uri.parse(adMediaInfo.getUrl()))));
        }

        @Override
        public void playAd(AdMediaInfo adMediaInfo) {
            // Playback starts once the media prepared in loadAd is ready; IMA calls loadAd first.
            sharedAudioPlayer.getPlayer().setPlayWhenReady(true);
        }

        @Override
        public void stopAd(AdMediaInfo adMediaInfo) {
            // An ad stopped early also hands the player back, just as one that ends does.
            sharedAudioPlayer.release();
        }

        @Override
        public void release() {
            sharedAudioPlayer.release();
        }
    };

    /**
     * Each ImaService adds its own listener, so two instances on one player release twice per end.
     */
    public ImaService(Context context, DefaultDataSourceFactory dataSourceFactory, AudioPlayerService.SharedAudioPlayer sharedAudioPlayer) {
        this.context = context;
        this.dataSourceFactory = dataSourceFactory;
        this.sharedAudioPlayer = sharedAudioPlayer;
        // release() does nothing while content plays, so only an ad's end hands the player back.
        sharedAudioPlayer.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onPlaybackStateChanged(EventTime eventTime, int state) {
                if (state == Player.STATE_ENDED) sharedAudioPlayer.release();
            }
        });
    }

    public void init(AdDisplayContainer adDisplayContainer) {
        ImaSdkFactory factory = ImaSdkFactory.getInstance();
        adsLoader = factory.createAdsLoader(context, factory.createImaSdkSettings(), adDisplayContainer);
        // Without an ad the content goes on.
        adsLoader.addAdErrorListener(event -> sharedAudioPlayer.release());
        adsLoader.addAdsLoadedListener(event -> {
            // Each load replaces adsManager with the newest manager.
            adsManager = event.getAdsManager();
            // init must come before start, or the manager has no ads to play.
            adsManager.init();
            adsManager.start();
        });
    }

    /**
     * Pauses the content and asks for an ad for the tag; a null tag or no initialised loader
     * hands the player straight back.
     */
    public void requestAds(String tag) {
        // Claimed before the checks, so the early exit and the IMA callbacks each pair it with one
        // release.
        sharedAudioPlayer.claim();
        if (adsLoader == null || tag == null) {
            sharedAudioPlayer.release();
            return;
        }
        AdsRequest request = ImaSdkFactory.getInstance().createAdsRequest();
        // The tag goes in exactly as given.
        request.setAdTagUrl(tag);
        adsLoader.requestAds(request);
    }
}
