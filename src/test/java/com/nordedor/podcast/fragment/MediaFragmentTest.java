/*
 * Robolectric tests for the mini player fragment tagged "MediaFragment". After Play.station starts
 * a station, they read the mini player's title and now-playing text, toggle playback with its
 * button, step through the queue with forward and back, and open the detail panel. The second test
 * checks that a second activity controls the queue started from the first.
 */
package com.nordedor.podcast.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordedor.podcast.Host;
import com.nordedor.podcast.MainActivity;
import com.nordedor.podcast.Play;
import com.nordedor.podcast.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MediaFragmentTest {

    @Test
    public void miniPlayerShowsNowPlayingTogglesStepsAndOpensTheDetail() throws Exception {
        MainActivity a = Host.launch();
        Play.station(a, 1, 0); // Coast FM, Surf Beats (api url station104)
        Host.idleUntil(a::isPlaying, 10000);
        View mini = a.getSupportFragmentManager().findFragmentByTag("MediaFragment").requireView();
        TextView name = mini.findViewById(R.id.radio_name);
        TextView description = mini.findViewById(R.id.radio_description);
        ImageView play = mini.findViewById(R.id.play_button);
        // Now-playing text arrives asynchronously, and " - " marks that it has come in.
        Host.idleUntil(() -> description.getText().toString().contains(" - "), 10000);
        assertEquals("Morning Mix", name.getText().toString());
        // Any of three now-playing strings passes, so the check does not depend on which one is
        // answered.
        assertTrue(Arrays.asList("Sunny Days - Wave After Wave", "Lena Shore - Salt and Sand", "The Tides - Golden Hour")
                .contains(description.getText().toString()));

        // Playback must be running again before the click, so that the click pauses it instead of
        // starting it.
        Host.idleUntil(a::isPlaying, 10000);
        play.performClick();
        Host.idle(200);
        assertFalse(a.isPlaying());
        // getCreatedFromResId names the drawable resource behind the button, so the icon check
        // does not depend on image pixels.
        assertEquals(R.drawable.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        Host.idleUntil(a::isPlaying, 10000);
        Host.idle(200);
        assertEquals(R.drawable.ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        // Three forward clicks from 104 stop at 106 and three back clicks stop at 104, so stepping
        // does not go past either end of the queue.
        for (int i = 0; i < 3; i++) mini.findViewById(R.id.forward_button).performClick();
        Host.idle(200);
        assertEquals(106, (int) a.getPlayableItemPlaying().getId());
        assertEquals("Country Roads", name.getText().toString());
        for (int i = 0; i < 3; i++) mini.findViewById(R.id.back_button).performClick();
        Host.idle(200);
        assertEquals(104, (int) a.getPlayableItemPlaying().getId());

        // Tapping the text area shows media_detail, which holds the fragment tagged
        // "DetailFragment".
        mini.findViewById(R.id.detail_content).performClick();
        Host.idle(500);
        assertEquals(View.VISIBLE, a.findViewById(R.id.media_detail).getVisibility());
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("DetailFragment").isVisible());
    }

    @Test
    public void aNewActivityStepsInTheQueueThatTheServiceStillPlays() throws Exception {
        MainActivity first = Host.launch();
        Play.station(first, 0, 1); // City Radio, second station
        Host.idleUntil(first::isPlaying, 10000);
        // A second launch gives a new activity while playback goes on; its back button still steps
        // the existing queue, from the second station back to 101.
        MainActivity a = Host.launch();
        a.getSupportFragmentManager().findFragmentByTag("MediaFragment").requireView()
                .findViewById(R.id.back_button).performClick();
        Host.idleUntil(a::isPlaying, 10000);
        assertEquals(101, (int) a.getPlayableItemPlaying().getId());
    }
}
