package com.nordedor.podcast.service.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Relays each player action it receives as a "TRACKS_TRACKS" broadcast carrying the action in
 * the "actionname" extra, for MainActivity and the screens.
 */
public class NotificationActionService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Receivers must register for "TRACKS_TRACKS"; a null action arrives as a null
        // "actionname" extra.
        context.sendBroadcast(new Intent("TRACKS_TRACKS").putExtra("actionname", intent.getAction()));
    }
}
