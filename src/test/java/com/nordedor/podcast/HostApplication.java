package com.nordedor.podcast;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.nordedor.podcast.service.player.AudioPlayerService;

import org.robolectric.Robolectric;

/**
 * Does the host's part that Robolectric leaves out: creates AudioPlayerService and hands its
 * binder to the bindService call that RadioApplication makes at start, and lets Retrofit see
 * Android, so that its callbacks run on the main thread as on a device.
 */
public class HostApplication extends RadioApplication {

    public AudioPlayerService service;

    @Override
    public void onCreate() {
        // Set first so that Retrofit sees Android and posts its callbacks to the main thread.
        System.setProperty("java.vm.name", "Dalvik");
        service = Robolectric.buildService(AudioPlayerService.class).create().get();
        // Registered before super.onCreate, because the bindService call made there needs this
        // binder.
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, AudioPlayerService.class), service.onBind(null));
        super.onCreate();
    }
}
