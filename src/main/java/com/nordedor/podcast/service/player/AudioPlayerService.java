/*
 * Runs a bound Android service that owns one ExoPlayer, shared by podcast content and IMA audio
 * ads, and publishes it through a media notification and a media session. Clients bind, pass the
 * item list to setPlayableItems, then choose an item with updateSong or updateSongSeek, and each
 * item is prepared alone as a one-source playlist. While isAdPlaying is set, content commands are
 * ignored and the notification shows ad text. Pre-, mid- and post-roll ads follow each item's
 * flags. SharedAudioPlayer gives ImaService the same player, and its claim and release move
 * ownership between ad and content.
 */
package com.nordedor.podcast.service.player;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.CompanionAdSlot;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.ShuffleOrder;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.common.collect.ImmutableList;
import com.nordedor.podcast.R;
import com.nordedor.podcast.domain.PlayableItem;
import com.nordedor.podcast.util.Preferences;

import java.util.List;

public class AudioPlayerService extends Service {
    private SimpleExoPlayer player;
    /**
     * Ad playback swaps the shared player's source, so this field keeps the content source that
     * release re-prepares.
     */
    private ConcatenatingMediaSource contentMediaSource;
    /**
     * Set by requestAd or claim and cleared by release or notification cancellation; content
     * commands and the player listener check it first.
     */
    private boolean isAdPlaying;
    private PlayerNotificationManager playerNotificationManager;
    private ImaService imaService;
    private DefaultDataSourceFactory dataSourceFactory;
    private MediaSessionCompat mediaSession;
    private MediaSessionConnector mediaSessionConnector;
    private Preferences preferences;
    private String playableItemType = "";
    private List<PlayableItem> playableItems;
    /**
     * Index into playableItems of the prepared item. It is -1 until updateSong or updateSongSeek
     * runs, so callbacks that index with it need one of those calls first.
     */
    private int position = -1;
    /**
     * Content position captured when a mid-roll fires. release resumes from it and then zeroes it.
     */
    private Long playableItemPosition = 0L;
    /**
     * Passed to stopForeground. It starts true, so a stop before any item removes the
     * notification, and becomes false once an item is chosen.
     */
    private boolean closeNotification = true;
    /**
     * Set when a post-roll is requested at the end of an item, so that release leaves the finished
     * content stopped.
     */
    private boolean playableItemFinish = false;
    /**
     * Limits the playerready broadcast to the first ready state of each prepared item; item
     * changes reset it.
     */
    private Boolean durationSet = false;
    /**
     * Runs the mid-roll timer on the creating thread's looper; item changes cancel any pending
     * post with removeCallbacksAndMessages(null).
     */
    private Handler handler = new Handler();
    /**
     * Mid-roll trigger: it only fires while content is actually playing, not an ad on the shared
     * player, and records the position before the ad takes over the player.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (imaService != null && player != null && !isAdPlaying && player.isPlaying()) {
                playableItemPosition = player.getCurrentPosition();
                // The tag comes from the item at position, which stays in step because item
                // changes clear pending timers.
                imaService.requestAds(playableItems.get(position).getRandomMidTag(AudioPlayerService.this));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        isAdPlaying = false;
        preferences = new Preferences(this);
        player = new SimpleExoPlayer.Builder(this).build();
        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)));
        // An empty, lazily prepared playlist lets the player be prepared before any item exists;
        // updateSong later swaps in a one-item source.
        contentMediaSource = new ConcatenatingMediaSource(false, true, new ShuffleOrder.DefaultShuffleOrder(0));
        player.prepare(contentMediaSource);
        player.setPlayWhenReady(false);

        AudioPlayerService context = this;
        // Content-only reactions: every branch is skipped while an ad owns the player, so an ad's
        // ready or ended states trigger no content ads or broadcasts.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (!isAdPlaying) {
                    // At the end of an item with a post-roll flag, it is marked finished before
                    // the request, so that release does not restart it.
                    if (playbackState == Player.STATE_ENDED) {
                        if (playableItems != null) {
                            if (playableItems.get(position).getFlag_post() && imaService != null) {
                                playableItemFinish = true;
                                imaService.requestAds(playableItems.get(position).getRandomPostTag(context));
                            }
                        }
                    }

                    if (playbackState == Player.STATE_READY && playWhenReady) {
                        if (playableItems != null) {
                            if (playableItems.get(position).getFlag_mid()) {
                                // timer_mid is in seconds; for example, 120 posts the runnable
                                // 120,000 ms later.
                                handler.postDelayed(runnable, playableItems.get(position).getTimer_mid() * 1000L);
                            }
                        }
                    }

                    // Sends one playerready broadcast per prepared item, at its first ready state.
                    if (playbackState == Player.STATE_READY && !durationSet) {
                        durationSet = true;
                        Intent broadcastIntent = new Intent(context, NotificationActionService.class)
                                .setAction("playerready");
                        context.sendBroadcast(broadcastIntent);
                    }
                }
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // Reports content starting to play; ad playback is not broadcast.
                if (!isAdPlaying && isPlaying) {
                    Intent broadcastIntent = new Intent(context, NotificationActionService.class).setAction("actionstartview");
                    sendBroadcast(broadcastIntent);
                }
            }
        });

        // Supplies notification text and art. While an ad plays it switches to the ad title, no
        // text and no icon.
        PlayerNotificationManager.MediaDescriptionAdapter descriptionAdapter = new PlayerNotificationManager.MediaDescriptionAdapter() {

            @Override
            public String getCurrentContentTitle(Player player) {
                if (isAdPlaying) {
                    return getString(R.string.ad_content_title);
                }

                // Before any list is set, the notification shows empty text.
                if (playableItems == null) {
                    return "";
                }
                return playableItems.get(position).getName();
            }

            @Override
            public PendingIntent createCurrentContentIntent(Player player) {
                return null;
            }

            @Nullable
            @Override
            public String getCurrentContentText(Player player) {
                if (isAdPlaying) {
                    return null;
                }
                if (playableItems == null) {
                    return "";
                }
                return playableItems.get(position).getDescription();
            }

            @Override
            public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
                if (isAdPlaying) {
                    return null;
                }
                // Glide loads the image asynchronously and the method returns null now; the bitmap
                // reaches the notification later through the callback.
                if (playableItems != null) {
                    Glide.with(context).asBitmap()
                            .load(playableItems.get(position).getImage())
                            .placeholder(R.drawable.default_image)
                            .apply(new RequestOptions().fitCenter())
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    callback.onBitmap(resource);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });
                }

                return null;
            }
        };

        // Uses notification id 1 on the playback_channel channel. The listener ties foreground
        // state and the NOTIFICATION_CANCELLED preference to whether the notification is ongoing.
        playerNotificationManager = new PlayerNotificationManager.Builder(this,1,"playback_channel")
                .setChannelNameResourceId(R.string.playback_channel_name)
                .setChannelDescriptionResourceId(R.string.playback_channel_description)
                .setMediaDescriptionAdapter(descriptionAdapter)
                .setNotificationListener(new PlayerNotificationManager.NotificationListener() {
                    @Override
                    public void onNotificationPosted(int notificationId, Notification notification, boolean ongoing) {
                        try {
                            // A non-ongoing notification means playback stopped. The service
                            // leaves the foreground, removes the notification only while
                            // closeNotification is true, and stops itself.
                            if (!ongoing) {
                                stopForeground(closeNotification);
                                stopSelf();
                                preferences.setBool(Preferences.NOTIFICATION_CANCELLED, true);

                                if (!isAdPlaying) {
                                    Intent broadcastIntent = new Intent(AudioPlayerService.this, NotificationActionService.class).setAction("actionstartview");
                                    sendBroadcast(broadcastIntent);
                                }
                            } else {
                                // An ongoing notification keeps the service in the foreground
                                // during playback.
                                startForeground(notificationId, notification);
                                preferences.setBool(Preferences.NOTIFICATION_CANCELLED, false);
                            }
                        } catch (Exception e) {
                             // Failures are printed rather than thrown out of the notification
                             // callback.
                             e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNotificationCancelled(int notificationId, boolean dismissedByUser) {
                        // A dismissal also drops ad ownership, so later content commands are
                        // accepted again.
                        isAdPlaying = false;
                        preferences.setBool(Preferences.NOTIFICATION_CANCELLED, true);
                        stopSelf();
                        Intent broadcastIntent = new Intent(AudioPlayerService.this, NotificationActionService.class).setAction("actionstartview");
                        sendBroadcast(broadcastIntent);
                    }
                })
                .build();

        playerNotificationManager.setPlayer(player);
        // Only play and pause remain as notification actions; next, previous, fast-forward and
        // rewind are switched off.
        playerNotificationManager.setUseNextAction(false);
        playerNotificationManager.setUsePreviousAction(false);
        playerNotificationManager.setUseFastForwardAction(false);
        playerNotificationManager.setUseRewindAction(false);

        mediaSession = new MediaSessionCompat(this, "audio_demo");
        mediaSession.setActive(true);
        // The session token ties the notification's media-style controls to this session.
        playerNotificationManager.setMediaSessionToken(mediaSession.getSessionToken());

        mediaSessionConnector = new MediaSessionConnector(mediaSession);
        // Describes the current window for media controllers; during an ad it carries only the app
        // name.
        mediaSessionConnector.setQueueNavigator(new TimelineQueueNavigator(mediaSession) {
            @Override
            public MediaDescriptionCompat getMediaDescription(Player player, int windowIndex) {
                if (isAdPlaying) {
                    return new MediaDescriptionCompat.Builder().setDescription(getString(R.string.app_name)).build();
                }
                // Each item is prepared alone, so the timeline's one window is the item at position.
                return PlayableItem.getMediaDescription(context, playableItems.get(position));
            }
        });

        mediaSessionConnector.setPlayer(player);

        // ImaService gets the data source factory and a SharedAudioPlayer that wraps this same
        // player, so ads play on it rather than on a second player.
        imaService = new ImaService(this, dataSourceFactory, new SharedAudioPlayer());
    }

    @Override
    public void onDestroy() {
        // The connector and notification manager are detached before the player is released. The
        // player is then nulled, so the mid-roll runnable's null check skips it.
        mediaSession.release();
        mediaSessionConnector.setPlayer(null);
        playerNotificationManager.setPlayer(null);
        player.release();
        player = null;

        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every binder reads and writes this service's fields.
        return new AudioPlayerServiceBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed; the start intent itself is
        // ignored.
        return START_STICKY;
    }

    public class AudioPlayerServiceBinder extends Binder {

        public boolean isAdPlaying() {
            return isAdPlaying;
        }

        /**
         * Wraps the shared player in an IMA audio display container with one 300x250 companion
         * slot drawn in adUiContainer, then initialises ImaService with that container.
         */
        public void initializeAds(Context context, ViewGroup adUiContainer) {
            ImaSdkFactory adsLoader = ImaSdkFactory.getInstance();

            AdDisplayContainer adDisplayContainer = ImaSdkFactory.createAudioAdDisplayContainer(context, imaService.imaVideoAdPlayer);
            CompanionAdSlot slot1 = adsLoader.createCompanionAdSlot();
            slot1.setContainer(adUiContainer);
            slot1.setSize(300,250);

            adDisplayContainer.setCompanionSlots(ImmutableList.of(slot1));

            imaService.init(adDisplayContainer);
        }

        /**
         * Same as the other overload, except that the companion slot has no container view.
         */
        public void initializeAds(Context context) {
            ImaSdkFactory adsLoader = ImaSdkFactory.getInstance();

            AdDisplayContainer adDisplayContainer = ImaSdkFactory.createAudioAdDisplayContainer(context, imaService.imaVideoAdPlayer);
            CompanionAdSlot slot1 = adsLoader.createCompanionAdSlot();
            slot1.setSize(300,250);

            adDisplayContainer.setCompanionSlots(ImmutableList.of(slot1));

            imaService.init(adDisplayContainer);
        }

        public List<PlayableItem> getPlayableItems() {
            return playableItems;
        }

        /**
         * Stores the caller's list itself; position indexes into it, so changing the list under a
         * prepared item changes what the callbacks read.
         */
        public void setPlayableItems(List<PlayableItem> items, String itemType) {
            playableItemType = itemType;
            playableItems = items;
        }

        /**
         * Ignored during an ad. Otherwise it resets per-item state, prepares a fresh one-item
         * source for the URL at itemPosition, and either holds playback for a pre-roll or starts
         * at once. Needs setPlayableItems first and an itemPosition in range.
         */
        public void updateSong(int itemPosition) {
            if (isAdPlaying) return;

            // From now on, a stopped notification stays visible.
            closeNotification = false;
            durationSet = false;
            playableItemFinish = false;
            // Drops any mid-roll timer left from the previous item, so it cannot fire an ad during
            // the new one.
            handler.removeCallbacksAndMessages(null);
            position = itemPosition;
            contentMediaSource = new ConcatenatingMediaSource(false, true, new ShuffleOrder.DefaultShuffleOrder(0));
            contentMediaSource.addMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(playableItems.get(itemPosition).getUrl()))));
            player.prepare(contentMediaSource);
            player.setRepeatMode(SimpleExoPlayer.REPEAT_MODE_OFF);

            // For a pre-roll, requestAd sets isAdPlaying at once, so the listener ignores this
            // ready state. release later starts the content at playableItemPosition minus 3000 ms,
            // clamped at 0.
            if (playableItems.get(itemPosition).getFlag_pre()) {
                player.setPlayWhenReady(false);
                requestAd(playableItems.get(itemPosition).getRandomPreTag(getApplicationContext()));
            } else {
                player.setPlayWhenReady(true);
            }
        }

        /**
         * Like updateSong, but skips the pre-roll check and starts at seek milliseconds.
         */
        public void updateSongSeek(int itemPosition, long seek) {
            if (isAdPlaying) return;

            closeNotification = false;
            durationSet = false;
            playableItemFinish = false;
            handler.removeCallbacksAndMessages(null);
            position = itemPosition;
            contentMediaSource = new ConcatenatingMediaSource(false, true, new ShuffleOrder.DefaultShuffleOrder(0));
            contentMediaSource.addMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(playableItems.get(itemPosition).getUrl()))));

            // The new source is prepared, so the seek and play apply to the item at position.
            player.prepare(contentMediaSource);
            player.seekTo(seek);
            player.setPlayWhenReady(true);
        }

        /**
         * Same as updateSongSeek, with the arguments in the other order.
         */
        public void seekToandPlay(long seek, int position) {
            updateSongSeek(position, seek);
        }


        /**
         * Lets a client arm the mid-roll runnable directly; exceptions from posting are swallowed.
         */
        public void executePostdelayed(Long millis) {
            try {
                handler.postDelayed(runnable, millis);
            } catch (Exception ex){                

            }
        }

        /**
         * Cancels only the mid-roll runnable and swallows any exception.
         */
        public void cancelPostdelayed() {
            try {
                handler.removeCallbacks(runnable);
            } catch (Exception ex){
                
            }
        }

        public void requestAd(String tag) {
            // The flag is set before the request, so content commands and listener branches are
            // locked out even before the ad starts.
            isAdPlaying = true;
            imaService.requestAds(tag);
        }

        public void pauseSong() {
            // Ignored during an ad; otherwise it pauses and broadcasts a view update.
            if (isAdPlaying) return;
            player.setPlayWhenReady(false);
            Intent broadcastIntent = new Intent(AudioPlayerService.this, NotificationActionService.class).setAction("actionstartview");
            sendBroadcast(broadcastIntent);
        }

        public boolean isPlaying() {
            // Returns false during an ad, even while the shared player is playing that ad.
            if (isAdPlaying) return false;
            return player.isPlaying();
        }

        /**
         * These three methods are not gated by isAdPlaying, so during an ad they read or seek
         * whatever the shared player holds.
         */
        public long getDuration() {
            return player.getDuration();
        }

        public long getCurrentPosition() {
            return player.getCurrentPosition();
        }

        public void seekTo(long seek) {
            player.seekTo(seek);
        }
    }

    /**
     * The handle ImaService receives to this service's player: claim hands the player to an ad,
     * and release hands it back to content.
     */
    class SharedAudioPlayer {

        public void prepare(@NonNull MediaSource mediaSource) {
            // Replaces the player's source; contentMediaSource still holds the content for release
            // to restore.
            player.prepare(mediaSource);
        }

        public void addAnalyticsListener(AnalyticsListener analyticsListener) {
            player.addAnalyticsListener(analyticsListener);
        }

        public Player getPlayer() {
            return player;
        }

        public void release() {
            // Does nothing unless an ad owned the player. After a post-roll the finished item
            // stays ended. Otherwise content resumes 3 s before the captured position: 65,000 ms
            // resumes at 62,000, while 2,000 gives -1,000, which is clamped to 0.
            if (!isAdPlaying) return;
            isAdPlaying = false;

            if (!playableItemFinish) {
                player.prepare(contentMediaSource);

                // Resume a few seconds before the point where the ad interrupted playback
                Long resumePosition = playableItemPosition - 3000L;

                if (resumePosition < 0L) {
                    resumePosition = 0L;
                }

                player.seekTo(resumePosition);
                player.setPlayWhenReady(true);
                // Cleared so that a later pre-roll resume starts at 0.
                playableItemPosition = 0L;

                // Re-arms the next mid-roll only for items that are both mid-roll flagged and
                // streaming.
                if (playableItems.get(position).getFlag_mid() && playableItems.get(position).getStreaming()) {
                    handler.postDelayed(runnable, playableItems.get(position).getTimer_mid() * 1000L);
                }
            }
        }

        public void claim() {
            // Marks the ad as owner and pauses the content without touching the source.
            isAdPlaying = true;
            player.setPlayWhenReady(false);
        }
    }
}
