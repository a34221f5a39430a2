/*
 * Robolectric tests for the playback service, reached through HostApplication.service and driven
 * through MainActivity's track controls. They check the foreground notification and broadcasts at
 * start, pause and seek, and stepping that stops at the ends of the queue. They also check
 * resuming another queue item at an offset, and ad breaks that move the position back. jumpBack
 * polls the position until it drops, which marks playback's return after a break.
 */
package com.nordedor.podcast.service.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.nordedor.podcast.Host;
import com.nordedor.podcast.HostApplication;
import com.nordedor.podcast.MainActivity;
import com.nordedor.podcast.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerServiceTest {

    /** Idles until the position goes back by more than 0.5 s: {position before, position after}. */
    private static long[] jumpBack(MainActivity a) {
        // p[0] holds the last position seen and p[1] the position after the drop; an array lets
        // the lambda write both.
        long[] p = {a.getPlayingCurrentPosition(), 0};
        Host.idleUntil(() -> {
            long now = a.getPlayingCurrentPosition();
            // A drop of more than 500 ms counts as the jump; for example, last 2100 and now 0 ends
            // the wait with {2100, 0}, while any other reading just becomes the new p[0].
            if (now < p[0] - 500) {
                p[1] = now;
                return true;
            }
            p[0] = now;
            return false;
        }, 15000);
        return p;
    }

    @Test
    public void playsWithNotificationPausesSeeksAndStopsAtTheQueueEnds() throws Exception {
        MainActivity a = Host.launch();
        AudioPlayerService service = ((HostApplication) a.getApplication()).service;
        Play.station(a, 2, 1); // Night Waves, Deep House (no ads)
        Host.idleUntil(a::isPlaying, 10000);
        Host.idle(200);
        // The last foreground notification must have the station name as its title and carry a
        // media session.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Deep House", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull(notification.extras.get(Notification.EXTRA_MEDIA_SESSION));
        List<String> sent = shadowOf(a.getApplication()).getBroadcastIntents().stream()
                .map(Intent::getAction).collect(Collectors.toList());
        // Both action names must be among the broadcasts sent since start-up.
        assertTrue(sent.contains("playerready"));
        assertTrue(sent.contains("actionstartview"));

        a.onTrackPause();
        Host.idle(200);
        assertFalse(a.isPlaying());
        // A seek while paused must land within 50 ms of 2500.
        a.seekTo(2500);
        Host.idle(200);
        assertEquals(2500, a.getPlayingCurrentPosition(), 50);

        // From the second station, two nexts stop at 109, and three previouses stop at 107, so
        // stepping does not go past either end.
        a.onTrackNext();
        a.onTrackNext();
        Host.idleUntil(a::isPlaying, 10000);
        assertEquals(109, (int) a.getPlayableItemPlaying().getId());
        for (int i = 0; i < 3; i++) a.onTrackPrevious();
        Host.idleUntil(a::isPlaying, 10000);
        assertEquals(107, (int) a.getPlayableItemPlaying().getId());
    }

    @Test
    public void resumingAnotherItemOfTheQueuePlaysThatItemFromTheOffset() throws Exception {
        MainActivity a = Host.launch();
        Play.episode(a, 0, 0); // Kitchen Stories, Bread from Scratch (8 s)
        Host.idleUntil(a::isPlaying, 10000);
        // Resumes item 1 at 3000 ms; a 12000 ms duration and a position of at least 3000 show that
        // both the item and the offset were used.
        a.onTrackResume(a.getPlayableItems().get(1), 3000); // The Perfect Soup (12 s)
        // Waits for a duration above zero as well, so the duration check reads the new item.
        Host.idleUntil(() -> a.isPlaying() && a.getPlayableItemDuration() > 0, 10000);
        assertEquals(12000, a.getPlayableItemDuration(), 100);
        assertTrue(a.getPlayingCurrentPosition() >= 3000);
    }

    @Test
    public void midRollAfterTwoSecondsResumesThreeSecondsEarlierOrAtZero() throws Exception {
        MainActivity a = Host.launch();
        Play.station(a, 1, 0); // Coast FM, Surf Beats: mid-roll after 2 s
        Host.idleUntil(a::isPlaying, 10000);
        // The first drop is the return from the mid-roll: it came after 1000 ms, and resuming 3 s
        // earlier from about 2 s gives a negative value held at 0, hence within 200 of 0.
        long[] p = jumpBack(a);
        assertTrue(p[0] > 1000);
        assertEquals(0, p[1], 200);
        Host.idleUntil(a::isPlaying, 10000);
        assertFalse(a.isAdPlaying());

        Play.episode(a, 1, 0); // Science Hour, The Night Sky: pre-roll, then mid-roll after 2 s
        Host.idleUntil(a::isPlaying, 10000);
        // The pre-roll must be over before the seek.
        assertFalse(a.isAdPlaying());
        a.seekTo(5000);
        p = jumpBack(a);
        // After the seek to 5000 ms, the mid-roll must resume 3000 ms before the point it cut in,
        // within 300 ms.
        assertEquals(p[0] - 3000, p[1], 300);
        Host.idleUntil(a::isPlaying, 10000);
    }

    @Test
    public void postRollAtTheEndDoesNotStartTheEpisodeAgain() throws Exception {
        MainActivity a = Host.launch();
        Play.episode(a, 0, 0); // Kitchen Stories, Bread from Scratch: post-roll, 8 s
        Host.idleUntil(a::isPlaying, 10000);
        // Waits up to 30 s for playback to stop at the 8 s end; the extra 1.5 s then checks that
        // nothing starts again after the post-roll.
        Host.idleUntil(() -> !a.isPlaying() && a.getPlayingCurrentPosition() >= 7900, 30000);
        Host.idle(1500);
        assertFalse(a.isPlaying());
        assertFalse(a.isAdPlaying());
        assertTrue(a.getPlayingCurrentPosition() >= 7900);
    }
}
