/*
 * Checks the Discover screen built from the served content. Recommended episodes go in a
 * horizontal row and stations in a grid. A tile or entry is expected to open its radio or podcast
 * season and start playing it, and the season selector switches the episode list. The screen still
 * opens without discover entries or without content. The helpers read only the fragment in the
 * main container, because the mini player repeats some view ids, and they count play broadcasts to
 * show that each start is announced once.
 */
package com.nordedor.podcast.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nordedor.podcast.Host;
import com.nordedor.podcast.MainActivity;
import com.nordedor.podcast.R;
import com.nordedor.podcast.domain.AudioContent;
import com.nordedor.podcast.domain.Episode;
import com.nordedor.podcast.domain.PlayableItem;
import com.nordedor.podcast.view.SeasonSelectorDiscoverItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class DiscoverFragmentTest {

    /**
     * Reads every adapter item, not only rows laid out, casting each to T unchecked; a wrong T
     * surfaces as ClassCastException inside the name function.
     */
    @SuppressWarnings("unchecked")
    static <T> List<String> names(Adapter adapter, Function<T, String> name) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(name.apply((T) adapter.getItem(i)));
        return names;
    }

    /**
     * Reads item_name from each child currently laid out, so it sees only rows on screen, in
     * screen order.
     */
    static List<String> shownNames(ViewGroup list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.item_name)).getText().toString());
        }
        return names;
    }

    static List<Integer> queue(MainActivity activity) {
        List<Integer> ids = new ArrayList<>();
        for (PlayableItem item : activity.getPlayableItems()) ids.add(item.getId());
        return ids;
    }

    /**
     * The fragment now placed in the main container, which each navigation step replaces.
     */
    static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    /** A view of the screen shown (the mini player has views with the same ids). */
    static <T extends View> T view(MainActivity activity, int id) {
        // requireView throws if the shown fragment has no view yet, which is why callers idle
        // before looking.
        return shown(activity).requireView().findViewById(id);
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /**
     * Counts every broadcast the application has sent with the actionplayview action since the
     * test began; the count only grows, so tests compare running totals.
     */
    static long startBroadcasts(MainActivity activity) {
        return shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .map(Intent::getAction).filter("actionplayview"::equals).count();
    }

    /**
     * Host.launch returns once the launch screen is gone; 200 ms more lets Discover lay out its
     * row and grid.
     */
    static MainActivity launchDiscover() throws Exception {
        MainActivity activity = Host.launch();
        Host.idle(200);
        return activity;
    }

    @Test
    public void splitsEntriesIntoRecommendedRowAndRadioGrid() throws Exception {
        MainActivity activity = launchDiscover();
        // Of the served discover entries, episodes are expected in the recommended row and
        // stations in the radio grid.
        assertEquals(List.of("The Perfect Soup", "The Age of Rocks"), shownNames(view(activity, R.id.recomended)));
        assertEquals(List.of("Jazz Lounge", "Classical Calm"), shownNames(view(activity, R.id.radios)));
    }

    @Test
    public void opensWithoutDiscoverEntriesOrWithoutContent() throws Exception {
        MainActivity activity = launchDiscover();
        // Same content with its discover entries removed is expected to hide the recommended row;
        // then, with no content at all, Discover must still open.
        JsonObject content = LounchFragmentTest.app("52");
        content.getAsJsonObject("resources").remove("discover");
        activity.setAudioContent(new Gson().fromJson(content, AudioContent.class));
        activity.findViewById(R.id.menu_discover).performClick();
        Host.idle(200);
        assertEquals(View.GONE, view(activity, R.id.recomended).getVisibility());

        activity.setAudioContent(null);
        activity.findViewById(R.id.menu_discover).performClick();
        Host.idle(200);
        assertTrue(shown(activity) instanceof DiscoverFragment);
    }

    @Test
    public void radioTileOpensItsRadioAndPlaysTheStation() throws Exception {
        MainActivity activity = launchDiscover();
        GridView grid = view(activity, R.id.radios);
        // A tap on the first tile is expected to open City Radio's station list, start station 101
        // and colour the radios menu item as playing.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Host.idleUntil(activity::isPlaying, 20000);

        assertTrue(shown(activity) instanceof RadioSongsFragment);
        assertEquals("City Radio", text(activity, R.id.header_title));
        assertEquals(101, (int) activity.getPlayableItemPlaying().getId());
        assertEquals(activity.getColor(R.color.playColor),
                ((TextView) activity.findViewById(R.id.menu_radios)).getCurrentTextColor());
    }

    @Test
    public void recommendedEntryOpensItsSeasonPlaysTheEpisodeAndSwitchesSeasons() throws Exception {
        MainActivity activity = launchDiscover();
        ((RecyclerView) view(activity, R.id.recomended)).findViewHolderForAdapterPosition(1).itemView.performClick();
        Host.idleUntil(activity::isPlaying, 20000);

        // The second recommended entry is expected to open Science Hour at season 2, play episode
        // 1011 and make the whole season, in list order, the queue.
        assertTrue(shown(activity) instanceof PodcastEpisodesDiscoverFragment);
        assertEquals("Science Hour", text(activity, R.id.podcast_name));
        assertEquals("Season 2", text(activity, R.id.seasons_number));
        ListView episodes = view(activity, R.id.episodes);
        assertEquals(List.of("Weather Explained", "The Age of Rocks", "Light and Colour"),
                names(episodes.getAdapter(), Episode::getName));
        assertEquals(1011, (int) activity.getPlayableItemPlaying().getId());
        assertEquals(List.of(1010, 1011, 1012), queue(activity));

        // The season selector lists both seasons; picking the first reloads the same ListView with
        // season 1 and greys the other entry.
        view(activity, R.id.seasons_number_content).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.seassons_selector).getVisibility());
        ViewGroup seasons = activity.findViewById(R.id.seassons_list);
        assertEquals(2, seasons.getChildCount());
        assertTrue(seasons.getChildAt(0) instanceof SeasonSelectorDiscoverItem);
        seasons.getChildAt(0).findViewById(R.id.item).performClick();
        Host.idle(200);

        assertEquals("Season 1", text(activity, R.id.seasons_number));
        assertEquals(List.of("The Night Sky", "Tiny Machines", "Ocean Currents"),
                names(episodes.getAdapter(), Episode::getName));
        // only the picked season stays marked
        assertEquals(activity.getColor(R.color.gray),
                ((TextView) seasons.getChildAt(1).findViewById(R.id.title)).getCurrentTextColor());
    }

    @Test
    public void entriesWithoutPreRollStartOnce() throws Exception {
        MainActivity activity = launchDiscover();
        GridView grid = view(activity, R.id.radios);
        // Station 107 from the grid, then episode 1002 from the recommended row: each start is
        // expected to send one actionplayview broadcast, so the running total goes from 1 to 2.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Host.idleUntil(activity::isPlaying, 20000);
        assertEquals(107, (int) activity.getPlayableItemPlaying().getId());
        assertEquals(1, startBroadcasts(activity));

        activity.findViewById(R.id.menu_discover).performClick();
        Host.idle(200);
        ((RecyclerView) view(activity, R.id.recomended)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Waits for the id to switch to 1002 as well, since isPlaying alone was already true
        // before the tap.
        Host.idleUntil(() -> activity.getPlayableItemPlaying().getId() == 1002 && activity.isPlaying(), 20000);
        assertEquals(2, startBroadcasts(activity));
    }
}
