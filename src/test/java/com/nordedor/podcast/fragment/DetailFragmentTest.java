/*
 * Drives the full-screen player opened from the mini player while an episode plays. It checks the
 * title, seek bar and remaining time shown. It also checks that play pauses and resumes without
 * going back, that the favourite button toggles the podcast, that forward and backward step
 * through the episode queue, and that tapping the title bar hides the screen.
 */
package com.nordedor.podcast.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.nordedor.podcast.Host;
import com.nordedor.podcast.MainActivity;
import com.nordedor.podcast.Play;
import com.nordedor.podcast.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailFragmentTest {

    @Test
    public void detailOfAnEpisodePausesResumesStepsFavouritesAndCloses() throws Exception {
        MainActivity a = Host.launch();
        Play.episode(a, 0, 0); // Kitchen Stories, "Bread from Scratch" (8 s)
        // Playback starts on player threads, so the looper is stepped until isPlaying turns true
        // before the detail screen is opened.
        Host.idleUntil(a::isPlaying, 10000);
        a.findViewById(R.id.detail_content).performClick();
        Host.idle(300);
        View detail = a.findViewById(R.id.media_detail);
        TextView title = detail.findViewById(R.id.item_title);
        assertEquals("Bread from Scratch", title.getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.seekBar).getVisibility());
        // Remaining time of the 8 s episode, shown as mm:ss right after it starts.
        assertEquals("00:08", ((TextView) detail.findViewById(R.id.remaining_time)).getText().toString());

        detail.findViewById(R.id.play).performClick();
        Host.idle(200);
        assertFalse(a.isPlaying());
        // Position taken while paused; after resuming it must not fall below this, so playback
        // carries on rather than restarting.
        long pausedAt = a.getPlayingCurrentPosition();
        detail.findViewById(R.id.play).performClick();
        Host.idleUntil(a::isPlaying, 10000);
        assertTrue(a.getPlayingCurrentPosition() >= pausedAt);

        detail.findViewById(R.id.favorite_button).performClick();
        assertEquals("Kitchen Stories", a.getFavoritePodcast().get(0).getName());
        // A second tap takes the podcast back out of the favourites, leaving the list empty.
        detail.findViewById(R.id.favorite_button).performClick();
        assertTrue(a.getFavoritePodcast().isEmpty());

        // Forward loads the next episode of the queue and backward returns to the first, each
        // updating the same title view.
        detail.findViewById(R.id.forward).performClick();
        Host.idle(200);
        assertEquals("The Perfect Soup", title.getText().toString());
        detail.findViewById(R.id.backward).performClick();
        Host.idle(200);
        assertEquals("Bread from Scratch", title.getText().toString());

        detail.findViewById(R.id.titleContent).performClick();
        Host.idle(500);
        assertEquals(View.GONE, detail.getVisibility());
    }
}
