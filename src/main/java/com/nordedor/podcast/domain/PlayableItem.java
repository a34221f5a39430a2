/*
 * Filled through setters, an item turns the 1-or-0 ad flags into booleans and supplies ad tag URLs
 * for the pre, mid and post slots. getMediaDescription maps an item to the media description shown
 * for it. The three tag getters share randomTag, which reads the saved device IP from Preferences
 * on every call and draws one tag from the slot's list.
 */
package com.nordedor.podcast.domain;

import android.content.Context;
import android.net.Uri;
import android.support.v4.media.MediaDescriptionCompat;

import com.nordedor.podcast.util.Preferences;

import java.util.List;
import java.util.Random;

/**
 * A station or an episode as the player queues it, with the ad settings of its radio or podcast.
 * Flags are kept as 1 or 0.
 */
public class PlayableItem {
    private Integer id;
    private String name;
    private String description;
    private String image;
    private String url;
    private String apyUrl;
    private Boolean streaming;
    private String flag_name;
    private int flag_pre;
    private int flag_mid;
    private int flag_post;
    private List<String> tags;
    private List<String> tags_mid;
    private List<String> tags_post;
    private int timer_mid;

    /**
     * One generator shared by all items and all tag slots.
     */
    private static final Random RANDOM = new Random();

    public static MediaDescriptionCompat getMediaDescription(Context context, PlayableItem item) {
        // The id becomes the media id as text, so id 42 gives "42" and a null id gives "null". A
        // missing image gives a null icon, so Uri.parse is never called with null.
        return new MediaDescriptionCompat.Builder()
                .setMediaId(String.valueOf(item.getId()))
                .setTitle(item.getName())
                .setDescription(item.getDescription())
                .setIconUri(item.getImage() == null ? null : Uri.parse(item.getImage()))
                .build();
    }

    public String getRandomPreTag(Context context) {
        return randomTag(context, tags);
    }

    public String getRandomMidTag(Context context) {
        return randomTag(context, tags_mid);
    }

    public String getRandomPostTag(Context context) {
        return randomTag(context, tags_post);
    }

    /**
     * One of the tags at random, with "[ip]" replaced by the device IP saved at start-up; null when
     * there are none.
     */
    private static String randomTag(Context context, List<String> list) {
        // A null or empty list yields a null tag; for example, an item with no mid tags gets null
        // from getRandomMidTag.
        if (list == null || list.isEmpty()) return null;
        String ip = new Preferences(context).getString(Preferences.DEVICE_IP);
        return list.get(RANDOM.nextInt(list.size())).replace("[ip]", ip == null ? "" : ip);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getApyUrl() {
        return apyUrl;
    }

    public void setApyUrl(String apyUrl) {
        this.apyUrl = apyUrl;
    }

    public Boolean getStreaming() {
        return streaming;
    }

    public void setStreaming(Boolean streaming) {
        this.streaming = streaming;
    }

    public void setFlag_name(String flag_name) {
        this.flag_name = flag_name;
    }

    /**
     * True only for exactly 1, so any other stored value, such as 2, reads as false.
     */
    public boolean getFlag_pre() {
        return flag_pre == 1;
    }

    public void setFlag_pre(int flag_pre) {
        this.flag_pre = flag_pre;
    }

    public boolean getFlag_mid() {
        return flag_mid == 1;
    }

    public void setFlag_mid(int flag_mid) {
        this.flag_mid = flag_mid;
    }

    public boolean getFlag_post() {
        return flag_post == 1;
    }

    public void setFlag_post(int flag_post) {
        this.flag_post = flag_post;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setTags_mid(List<String> tags_mid) {
        this.tags_mid = tags_mid;
    }

    public void setTags_post(List<String> tags_post) {
        this.tags_post = tags_post;
    }

    public int getTimer_mid() {
        return timer_mid;
    }

    public void setTimer_mid(int timer_mid) {
        this.timer_mid = timer_mid;
    }
}
