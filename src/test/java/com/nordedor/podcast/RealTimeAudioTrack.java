package com.nordedor.podcast;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Robolectric's AudioTrack counts every written frame as played at once, so ExoPlayer runs
 * through an item as fast as it can write (a 4 s station ends within a few looper steps). This
 * shadow plays the written frames at the track's sample rate on the looper clock instead.
 */
@Implements(AudioTrack.class)
public class RealTimeAudioTrack extends ShadowAudioTrack {

    @RealObject private AudioTrack track;
    private long played;
    private long startedAt = -1;

    /**
     * Adds the frames played since the last call at the track's rate, e.g. 250 ms at 44100 Hz adds
     * 11025.
     */
    private long frames() {
        long written = super.getPlaybackHeadPosition();
        long now = SystemClock.uptimeMillis();
        if (startedAt >= 0) {
            played += (now - startedAt) * track.getSampleRate() / 1000;
            startedAt = now;
        }
        // Never ahead of the frames written, so a track that runs out of data holds its position.
        played = Math.min(played, written);
        return played;
    }

    @Override
    @Implementation
    protected int getPlaybackHeadPosition() {
        return (int) frames();
    }

    @Override
    @Implementation
    protected void play() {
        super.play();
        frames();
        // Only the first play starts the clock; a repeated play leaves it running.
        if (startedAt < 0) startedAt = SystemClock.uptimeMillis();
    }

    @Implementation
    protected void native_pause() {
        // Counts what played up to the pause before the clock stops.
        frames();
        startedAt = -1;
    }

    @Override
    @Implementation
    protected void flush() {
        super.flush();
        // Flush drops the played count, so counting restarts at 0.
        played = 0;
    }
}
