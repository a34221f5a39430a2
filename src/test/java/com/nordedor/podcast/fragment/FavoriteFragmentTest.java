/*
 * Exercises the favourites screen and the two screens behind its view-all links. With nothing
 * saved it shows only an empty message; once stations and podcasts are saved and the screen is
 * reopened, each strip lists them. The search box filters both strips and counts the matches, and
 * the view-all lists search and play too. Another case checks that recreating the activity on
 * Favorites while something plays brings back Discover with the mini player. open() runs an action
 * and waits for the tagged screen to come back with a new, laid-out view, so each step reads a
 * fresh screen.
 */
package com.nordedor.podcast.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nordedor.podcast.Host;
import com.nordedor.podcast.MainActivity;
import com.nordedor.podcast.Play;
import com.nordedor.podcast.R;
import com.nordedor.podcast.domain.PlayableItem;
import com.nordedor.podcast.domain.Podcast;
import com.nordedor.podcast.domain.Radio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoriteFragmentTest {

    @Test
    public void favoritesShowStripsSearchAndViewAllScreens() throws Exception {
        MainActivity activity = Host.launch();
        // With nothing saved only the empty message shows and both strips are gone.
        View screen = open(activity, () -> activity.findViewById(R.id.menu_favorites).performClick(), "FavoriteFragment");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_favorites).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.radios_content).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.podcast_content).getVisibility());

        List<Radio> radios = activity.getAudioContent().getResources().getRadios();
        // Two stations from different radios plus every podcast are saved, then the screen is
        // reopened so it is rebuilt from the new lists.
        activity.saveFavoriteRadio(radios.get(0).getStations().get(0));
        activity.saveFavoriteRadio(radios.get(1).getStations().get(0));
        for (Podcast podcast : activity.getAudioContent().getResources().getPodcasts()) {
            activity.saveFavoritePodcast(podcast);
        }
        screen = open(activity, () -> activity.findViewById(R.id.menu_favorites).performClick(), "FavoriteFragment");
        assertEquals(View.GONE, screen.findViewById(R.id.no_favorites).getVisibility());
        assertEquals(Arrays.asList("Jazz Lounge", "Surf Beats"), names(screen, R.id.radios, R.id.item_name));
        assertEquals(Arrays.asList("Kitchen Stories", "Science Hour"), names(screen, R.id.podcast, R.id.item_name));

        EditText search = screen.findViewById(R.id.search_text);
        // Search ignores case: OU matches Jazz Lounge and Science Hour, and the count adds the
        // matches of both strips; clearing the text blanks the count and restores both lists.
        search.setText("OU");
        Host.idle(100);
        assertEquals("2 Found", text(screen, R.id.result_count));
        assertEquals(Arrays.asList("Jazz Lounge"), names(screen, R.id.radios, R.id.item_name));
        assertEquals(Arrays.asList("Science Hour"), names(screen, R.id.podcast, R.id.item_name));
        search.setText("");
        Host.idle(100);
        assertEquals("", text(screen, R.id.result_count));
        assertEquals(Arrays.asList("Jazz Lounge", "Surf Beats"), names(screen, R.id.radios, R.id.item_name));
        assertEquals(Arrays.asList("Kitchen Stories", "Science Hour"), names(screen, R.id.podcast, R.id.item_name));

        View allRadios = screen.findViewById(R.id.view_all_radios);
        // The subtitle counts the saved stations, so two of them give My Playlist (2).
        View stations = open(activity, allRadios::performClick, "FavoriteRadioSongsFragment");
        assertEquals("My Playlist (2)", text(stations, R.id.subtitle));
        ListView list = stations.findViewById(R.id.radios);
        // Playing the second row is expected to make the whole favourite list the queue, in list
        // order, and to start station 104.
        list.getChildAt(1).findViewById(R.id.play_button).performClick();
        // A 4 s clip plays through within a few looper steps, so wait for its position to move.
        Host.idleUntil(() -> activity.getPlayingCurrentPosition() > 0, 20000);
        assertEquals(104, (int) activity.getPlayableItemPlaying().getId());
        List<Integer> queue = new ArrayList<>();
        for (PlayableItem item : activity.getPlayableItems()) queue.add(item.getId());
        assertEquals(Arrays.asList(101, 104), queue);
        ((EditText) stations.findViewById(R.id.search_text)).setText("beats");
        Host.idle(100);
        // Lowercase beats still finds Surf Beats; rows in this list show their name in radio_name,
        // not item_name.
        assertEquals("1 Found", text(stations, R.id.result_count));
        assertEquals(Arrays.asList("Surf Beats"), names(stations, R.id.radios, R.id.radio_name));

        // open needs a view other than the one held before, so Favorites must come back with a
        // fresh view after Back.
        screen = open(activity, () -> stations.findViewById(R.id.back_button).performClick(), "FavoriteFragment");
        View allPodcasts = screen.findViewById(R.id.view_all_podcast);
        View podcasts = open(activity, allPodcasts::performClick, "FavoritePodcastFragment");
        // The podcast grid reuses the radios id and shows each name in podcast_name.
        assertEquals(Arrays.asList("Kitchen Stories", "Science Hour"), names(podcasts, R.id.radios, R.id.podcast_name));
        ((EditText) podcasts.findViewById(R.id.search_text)).setText("kitchen");
        Host.idle(100);
        assertEquals("1 Found", text(podcasts, R.id.result_count));
        GridView grid = podcasts.findViewById(R.id.radios);
        assertEquals(Arrays.asList("Kitchen Stories"), names(podcasts, R.id.radios, R.id.podcast_name));
        // Tapping the filtered grid's only cell is expected to open that podcast's episode list.
        View episodes = open(activity, () -> grid.performItemClick(grid.getChildAt(0), 0, 0), "PodcastEpisodesFragment");
        assertEquals("Kitchen Stories", text(episodes, R.id.podcast_name));
    }

    @Test
    public void aRotationOnFavoritesWithTheMiniPlayerStartsOverAtDiscover() throws Exception {
        // The activity is built directly rather than through Host.launch so the wait can be on
        // Discover by tag; a station is played and Favorites opened before the activity is
        // recreated, as on a rotation.
        Host.backendUp();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.idleUntil(() -> controller.get().getSupportFragmentManager().findFragmentByTag("DiscoverFragment") != null, 20000);
        Play.station(controller.get(), 0, 0);
        Host.idleUntil(controller.get()::isPlaying, 10000);
        open(controller.get(), () -> controller.get().findViewById(R.id.menu_favorites).performClick(), "FavoriteFragment");

        controller.recreate();
        // After recreation Discover is expected again instead of Favorites, with the mini player
        // fragment resumed.
        Host.idleUntil(() -> controller.get().getSupportFragmentManager().findFragmentByTag("DiscoverFragment") != null, 20000);
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("MediaFragment").isResumed());
    }

    /** Runs the action and waits until the tagged fragment's view is laid out. */
    private static View open(MainActivity activity, Runnable action, String tag) {
        // Keeps the tagged fragment's current view so that a screen already open does not count as
        // reopened.
        Fragment old = activity.getSupportFragmentManager().findFragmentByTag(tag);
        View before = old == null ? null : old.getView();
        action.run();
        Host.idleUntil(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            // Resumed, holding a new view, and measured: width stays 0 until layout has run.
            return f != null && f.isResumed() && f.getView() != null && f.getView() != before
                    && f.getView().getWidth() > 0;
        }, 10000);
        // 100 ms more lets the lists fill in their rows.
        Host.idle(100);
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /**
     * Reads only children laid out; each must hold a TextView with nameId.
     */
    private static List<String> names(View root, int listId, int nameId) {
        ViewGroup list = root.findViewById(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(nameId)).getText().toString());
        }
        return names;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
