/*
 * Robolectric test for the radio grid. It covers the column toggle and checks that the choice
 * survives leaving and reopening the screen. It also covers search filtering with its result count
 * and opening a radio's station list. RadioSongsFragmentTest reuses openRadios.
 */
package com.nordedor.podcast.fragment;

import static com.nordedor.podcast.fragment.DiscoverFragmentTest.names;
import static com.nordedor.podcast.fragment.DiscoverFragmentTest.shown;
import static com.nordedor.podcast.fragment.DiscoverFragmentTest.text;
import static com.nordedor.podcast.fragment.DiscoverFragmentTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.GridView;

import com.nordedor.podcast.Host;
import com.nordedor.podcast.MainActivity;
import com.nordedor.podcast.R;
import com.nordedor.podcast.domain.Radio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RadiosFragmentTest {

    /**
     * Taps the radios bar item, idles 200 ms, checks that RadiosFragment is shown and returns its
     * grid.
     */
    static GridView openRadios(MainActivity activity) {
        activity.findViewById(R.id.menu_radios).performClick();
        Host.idle(200);
        assertTrue(shown(activity) instanceof RadiosFragment);
        return view(activity, R.id.radios);
    }

    @Test
    public void gridTogglesColumnsSearchesAndOpensTheTappedRadio() throws Exception {
        MainActivity activity = Host.launch();
        GridView grid = openRadios(activity);
        assertEquals(List.of("City Radio", "Coast FM", "Night Waves"), names(grid.getAdapter(), Radio::getName));

        int columns = grid.getNumColumns();
        view(activity, R.id.change_view).performClick();
        Host.idle(100);
        // 3 - columns maps 1 to 2 and 2 to 1, so this expects the toggle to switch between one and
        // two columns.
        assertEquals(3 - columns, grid.getNumColumns());
        // Going to Discover and back shows that the column choice is kept, not reset.
        activity.findViewById(R.id.menu_discover).performClick();
        Host.idle(100);
        grid = openRadios(activity);
        assertEquals(3 - columns, grid.getNumColumns());

        EditText search = view(activity, R.id.search_text);
        search.setText("fm");
        assertEquals(List.of("Coast FM"), names(grid.getAdapter(), Radio::getName));
        assertEquals("1 Found", text(activity, R.id.result_count));
        // A dot finds nothing, so the search text is not treated as a regular expression.
        search.setText(".");
        assertEquals("0 Found", text(activity, R.id.result_count));
        // Clearing the text restores all three and empties the count instead of showing "3 Found".
        search.setText("");
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("", text(activity, R.id.result_count));

        search.setText("NIGHT");
        Host.idle(100);
        // After filtering to "NIGHT", position 0 is Night Waves, whose name must then head its
        // station list.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Host.idle(200);
        assertTrue(shown(activity) instanceof RadioSongsFragment);
        assertEquals("Night Waves", text(activity, R.id.header_title));
    }
}
