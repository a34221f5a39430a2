/*
 * Robolectric test of the bottom bar. Each tap swaps the fragment in R.id.fragment_layout and
 * colours only the chosen item. Back from another screen returns to Discover, and a second Back
 * finishes the activity.
 */
package com.nordedor.podcast.view.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nordedor.podcast.Host;
import com.nordedor.podcast.MainActivity;
import com.nordedor.podcast.R;
import com.nordedor.podcast.fragment.DiscoverFragment;
import com.nordedor.podcast.fragment.FavoriteFragment;
import com.nordedor.podcast.fragment.PodcastFragment;
import com.nordedor.podcast.fragment.RadiosFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BottomAppBarTest {

    /**
     * The four items in bar order; assertChosen checks each one.
     */
    private static final int[] ITEMS = {R.id.menu_discover, R.id.menu_radios, R.id.menu_podcast, R.id.menu_favorites};

    @Test
    public void itemsSwapTheScreenAndBackReturnsToDiscoverThenLeaves() throws Exception {
        MainActivity activity = Host.launch();

        tap(activity, R.id.menu_radios, RadiosFragment.class);
        tap(activity, R.id.menu_podcast, PodcastFragment.class);
        tap(activity, R.id.menu_favorites, FavoriteFragment.class);
        tap(activity, R.id.menu_discover, DiscoverFragment.class);
        tap(activity, R.id.menu_podcast, PodcastFragment.class);

        // Back from Podcast goes to Discover, not to Favorites which came before it, so Back does
        // not follow the order of taps.
        activity.onBackPressed();
        Host.idleUntil(() -> DiscoverFragment.class.isInstance(screen(activity)), 5000);
        assertChosen(activity, R.id.menu_discover);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // Back on Discover finishes the activity.
        assertTrue(activity.isFinishing());
    }

    private static void tap(MainActivity activity, int item, Class<?> expected) {
        activity.bottomAppBar.findViewById(item).performClick();
        // Waits up to 5 s for both the expected class and visibility, because the fragment swap
        // may still be pending.
        Host.idleUntil(() -> expected.isInstance(screen(activity)) && screen(activity).isVisible(), 5000);
        assertChosen(activity, item);
    }

    private static void assertChosen(MainActivity activity, int chosen) {
        for (int item : ITEMS) {
            // The chosen item must use playColor and every other item gray, compared as resolved
            // colour values.
            int colour = activity.getColor(item == chosen ? R.color.playColor : R.color.gray);
            assertEquals(colour, ((TextView) activity.bottomAppBar.findViewById(item)).getCurrentTextColor());
        }
    }

    private static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }
}
