/*
 * Wraps one private SharedPreferences file, reopened by name on every call, to read and write
 * string, int and boolean values under caller-supplied keys; the public constants are the key
 * names callers share.
 */
package com.nordedor.podcast.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    private static final String MY_PREFS_NAME = "com.nordedor.roadtripradio";
    public static final String DEVICE_IP = "device_ip";
    public static final String FAVORITES_RADIO_SONGS_LIST = "favorites_radio_list";
    public static final String FAVORITES_PODCAST_LIST = "favorites_podcast_list";
    public static final String NOTIFICATION_CANCELLED = "notification_cancelled";
    public static final String HOME_VIEW = "home_view";
    public static final String ITEM_PLAYING = "radio_playing";
    private Context context;

    public Preferences(Context context) {
        this.context = context;
    }

    public void setString(String key, String data) {
        SharedPreferences.Editor editor = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
                .edit();
        editor.putString(key, data);
        // apply() updates memory at once and writes to disk in the background, so a get right
        // after this sees the new value.
        editor.apply();
    }

    public String getString(String key) {
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        // Returns null when the key was never stored.
        return prefs.getString(key, null);
    }

    public void setInt(String key, int data) {
        SharedPreferences.Editor editor = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
                .edit();
        editor.putInt(key, data);
        editor.apply();
    }

    public int getInt(String key) {
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key yields 1, not 0, so callers cannot tell an unset key from a stored 1.
        return prefs.getInt(key, 1);
    }

    public void setBool(String key, boolean data) {
        SharedPreferences.Editor editor = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
                .edit();
        editor.putBoolean(key, data);
        editor.apply();
    }

    public boolean getBool(String key) {
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key yields false.
        return prefs.getBoolean(key, false);
    }

}
