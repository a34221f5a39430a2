/*
 * On creation the app stores its application context in a static field and binds the player
 * service. The binder arrives later through the connection callback, which also starts the
 * service's ad setup with this application. The static accessors let other code read the context,
 * and read or set the advertising id, without holding an instance.
 */
package com.nordedor.podcast;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.nordedor.podcast.service.player.AudioPlayerService;

/**
 * Binds the player service at start and keeps its binder, and holds the advertising id found by
 * the launch screen.
 */
public class RadioApplication extends Application {

    /**
     * Null until onCreate has run.
     */
    private static Context appContext;
    private static String advertisingId = "";
    private static boolean advertisingIdEnable = false;

    private AudioPlayerService.AudioPlayerServiceBinder binder;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only if the service hands back its own binder type; any other IBinder
            // throws here.
            binder = (AudioPlayerService.AudioPlayerServiceBinder) service;
            binder.initializeAds(RadioApplication.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that getBinder returns null while the service is disconnected.
            binder = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // BIND_AUTO_CREATE creates the service if needed. The connection is asynchronous, so
        // getBinder returns null until onServiceConnected has run.
        bindService(new Intent(this, AudioPlayerService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public AudioPlayerService.AudioPlayerServiceBinder getBinder() {
        return binder;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getAdvertisingId() {
        return advertisingId;
    }

    public static void setAdvertisingId(String advertisingId) {
        RadioApplication.advertisingId = advertisingId;
    }

    public static void setAdvertisingIdEnable(boolean advertisingIdEnable) {
        RadioApplication.advertisingIdEnable = advertisingIdEnable;
    }
}
