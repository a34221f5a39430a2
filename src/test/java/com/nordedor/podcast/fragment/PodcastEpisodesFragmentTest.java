/*
 * Robolectric tests for the podcast grid and a podcast's episode screen. openPodcasts taps the
 * podcast bar item and returns the grid. The tests search that grid and open a podcast, switch
 * seasons through the seassons_list selector, play and pause an episode, and toggle the favourite.
 * The helpers names, queue, shown, text and view come from DiscoverFragmentTest.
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

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nordedor.podcast.Host;
import com.nordedor.podcast.MainActivity;
import com.nordedor.podcast.R;
import com.nordedor.podcast.domain.AudioContent;
import com.nordedor.podcast.domain.Episode;
import com.nordedor.podcast.domain.Podcast;
import com.nordedor.podcast.view.PodcastRow;
import com.nordedor.podcast.view.SeasonSelectorItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PodcastEpisodesFragmentTest {

    /**
     * Taps the podcast item, idles 200 ms, checks that PodcastFragment is shown and returns its
     * grid, which uses the id R.id.radios.
     */
    static GridView openPodcasts(MainActivity activity) {
        activity.findViewById(R.id.menu_podcast).performClick();
        Host.idle(200);
        assertTrue(shown(activity) instanceof PodcastFragment);
        return view(activity, R.id.radios);
    }

    @Test
    public void podcastGridSearchesAndOpensTheTappedPodcast() throws Exception {
        MainActivity activity = Host.launch();
        GridView grid = openPodcasts(activity);
        assertEquals(List.of("Kitchen Stories", "Science Hour"), names(grid.getAdapter(), Podcast::getName));
        // Rows are PodcastRow views; the episodes test casts one to read its Podcast.
        assertTrue(grid.getChildAt(0) instanceof PodcastRow);

        ((EditText) view(activity, R.id.search_text)).setText("science");
        Host.idle(100);
        // Lower-case "science" still matches "Science Hour", giving one result at position 0.
        assertEquals("1 Found", text(activity, R.id.result_count));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Host.idle(200);
        assertTrue(shown(activity) instanceof PodcastEpisodesFragment);
        assertEquals("Science Hour", text(activity, R.id.podcast_name));
    }

    @Test
    public void aPodcastWithFewerSeasonsOpensAtItsLastSeason() throws Exception {
        // Drops element 1 of the second podcast's episodes array, so that podcast has fewer
        // seasons than Kitchen Stories.
        JsonObject content = LounchFragmentTest.app("52");
        content.getAsJsonObject("resources").getAsJsonArray("podcasts").get(1).getAsJsonObject()
                .getAsJsonArray("episodes").remove(1);
        MainActivity activity = Host.launch();
        // Content replaced after launch is what the grid is built from when it opens.
        activity.setAudioContent(new Gson().fromJson(content, AudioContent.class));
        GridView grid = openPodcasts(activity);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Host.idle(200);
        ((ViewGroup) activity.findViewById(R.id.seassons_list)).getChildAt(1).findViewById(R.id.item).performClick();
        grid = openPodcasts(activity);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Host.idle(200);
        assertEquals("Science Hour", text(activity, R.id.podcast_name));
        assertEquals("Season 1", text(activity, R.id.seasons_number));
    }

    @Test
    public void episodesShowSeasonsPlayPauseAndFavourite() throws Exception {
        MainActivity activity = Host.launch();
        GridView grid = openPodcasts(activity);
        Podcast kitchen = ((PodcastRow) grid.getChildAt(0)).getPodcast();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Host.idle(200);
        assertEquals("Kitchen Stories", text(activity, R.id.podcast_name));
        // "6 Episodes" counts every season, while the list shows only Season 1's three.
        assertEquals("6 Episodes", text(activity, R.id.podcast_episodes));
        assertEquals("Season 1", text(activity, R.id.seasons_number));
        ListView episodes = view(activity, R.id.episodes);
        assertEquals(List.of("Bread from Scratch", "The Perfect Soup", "Pasta Night"),
                names(episodes.getAdapter(), Episode::getName));

        view(activity, R.id.seasons_number_content).performClick();
        ViewGroup seasons = activity.findViewById(R.id.seassons_list);
        // Two seasons, each a SeasonSelectorItem whose R.id.item child takes the click.
        assertEquals(2, seasons.getChildCount());
        assertTrue(seasons.getChildAt(1) instanceof SeasonSelectorItem);
        seasons.getChildAt(1).findViewById(R.id.item).performClick();
        Host.idle(200);
        assertEquals("Season 2", text(activity, R.id.seasons_number));
        assertEquals(List.of("Market Morning", "Sweet Endings", "Spice Cupboard"),
                names(episodes.getAdapter(), Episode::getName));

        View play = episodes.getChildAt(0).findViewById(R.id.play_button);
        play.performClick();
        // The first episode of Season 2 has id 1004, and the queue holds that season's three
        // episodes in list order.
        Host.idleUntil(activity::isPlaying, 20000);
        assertEquals(1004, (int) activity.getPlayableItemPlaying().getId());
        assertEquals(List.of(1004, 1005, 1006), queue(activity));
        // A second click on the same button pauses; the position bound shows that playback stopped
        // rather than running on.
        play.performClick();
        Host.idle(1000);
        assertFalse(activity.isPlaying());
        assertTrue(activity.getPlayingCurrentPosition() < 8000);
        // Rows rebuilt after the pause show the paused episode's play button, not a spinner.
        seasons.getChildAt(0).findViewById(R.id.item).performClick();
        seasons.getChildAt(1).findViewById(R.id.item).performClick();
        Host.idle(200);
        assertEquals(View.VISIBLE, episodes.getChildAt(0).findViewById(R.id.play_button).getVisibility());
        assertEquals(View.INVISIBLE, episodes.getChildAt(0).findViewById(R.id.loading).getVisibility());

        // Each click toggles the favourite and shows a matching toast.
        view(activity, R.id.favorite_button).performClick();
        assertTrue(activity.isFavoritePodcast(kitchen));
        assertEquals("Item added to favorites.", ShadowToast.getTextOfLatestToast());
        view(activity, R.id.favorite_button).performClick();
        assertFalse(activity.isFavoritePodcast(kitchen));
        assertEquals("Item removed from favorites.", ShadowToast.getTextOfLatestToast());
    }
}
