package com.nordedor.podcast.domain;

import java.util.List;

/**
 * The ad settings that radios and podcasts share. Flags come as "1" or "0" strings; the Int
 * getters turn them into the 1 or 0 that PlayableItem keeps.
 */
public class AdSource {
    private String flag_pre;
    private String flag_mid;
    private String flag_post;
    /**
     * Any tag list may be null; PlayableItem treats null like an empty list.
     */
    private List<String> tags;
    private List<String> tags_mid;
    private List<String> tags_post;
    private int timer_mid;

    public int getFlag_preInt() {
        // Null-safe: a missing flag gives 0, as does any value other than exactly "1", such as
        // "true".
        return "1".equals(flag_pre) ? 1 : 0;
    }

    public int getFlag_midInt() {
        return "1".equals(flag_mid) ? 1 : 0;
    }

    public int getFlag_postInt() {
        return "1".equals(flag_post) ? 1 : 0;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<String> getTags_mid() {
        return tags_mid;
    }

    public List<String> getTags_post() {
        return tags_post;
    }

    public int getTimer_mid() {
        return timer_mid;
    }
}
