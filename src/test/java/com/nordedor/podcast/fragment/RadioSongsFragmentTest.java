/*
 * Robolectric test for a radio's station list. It opens the list from the radio grid, filters it
 * by search, and plays and pauses the first station through its row. It then toggles that
 * station's favourite and goes back with the back button.
 */
package com.nordedor.podcast.fragment;

import static com.nordedor.podcast.fragment.DiscoverFragmentTest.names;
import static com.nordedor.podcast.fragment.DiscoverFragmentTest.queue;
import static com.nordedor.podcast.fragment.DiscoverFragmentTest.shown;
import static com.nordedor.podcast.fragment.DiscoverFragmentTest.text;
import static com.nordedor.podcast.fragment.DiscoverFragmentTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.nordedor.podcast.Host;
import com.nordedor.podcast.MainActivity;
import com.nordedor.podcast.R;
import com.nordedor.podcast.domain.Station;
import com.nordedor.podcast.view.SongListRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RadioSongsFragmentTest {

    @Test
    public void stationsListSearchPlayPauseFavouriteAndBack() throws Exception {
        MainActivity activity = Host.launch();
        GridView grid = RadiosFragmentTest.openRadios(activity);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Host.idle(200);
        ListView list = view(activity, R.id.radios);
        // Here R.id.radios is a ListView of Station rows, the same id the radio grid uses.
        assertEquals(List.of("Jazz Lounge", "Rock Hits", "Morning Talk"), names(list.getAdapter(), Station::getName));

        EditText search = view(activity, R.id.search_text);
        // "ROCK" matches "Rock Hits", so case is ignored; the filter applies at once, because
        // nothing idles before these checks.
        search.setText("ROCK");
        assertEquals(List.of("Rock Hits"), names(list.getAdapter(), Station::getName));
        assertEquals("1 Found", text(activity, R.id.result_count));
        // Empty text restores all three stations.
        search.setText("");
        assertEquals(3, list.getAdapter().getCount());
        Host.idle(100);

        SongListRow jazz = (SongListRow) list.getChildAt(0);
        // Playing the first row queues every station of the radio, 101 to 103, in list order.
        jazz.findViewById(R.id.play_button).performClick();
        Host.idleUntil(activity::isPlaying, 20000);
        assertEquals(101, (int) activity.getPlayableItemPlaying().getId());
        assertEquals(List.of(101, 102, 103), queue(activity));
        Host.idle(500); // the mini player's first now-playing answer comes in meanwhile
        assertTrue(activity.isPlaying());
        // A second click on the same row pauses; the position bound shows that playback stopped
        // soon after it started.
        jazz.findViewById(R.id.play_button).performClick();
        Host.idle(1000);
        assertFalse(activity.isPlaying());
        assertTrue(activity.getPlayingCurrentPosition() < 4000);

        // getSong returns the Station shown by the row; each click toggles it and shows a matching
        // toast.
        jazz.findViewById(R.id.favorite_button).performClick();
        assertTrue(activity.isFavoriteRadio(jazz.getSong()));
        assertEquals("Item added to favorites.", ShadowToast.getTextOfLatestToast());
        jazz.findViewById(R.id.favorite_button).performClick();
        assertFalse(activity.isFavoriteRadio(jazz.getSong()));
        assertEquals("Item removed from favorites.", ShadowToast.getTextOfLatestToast());

        // Back returns to the radio grid.
        view(activity, R.id.back_button).performClick();
        Host.idle(200);
        assertTrue(shown(activity) instanceof RadiosFragment);
    }
}
