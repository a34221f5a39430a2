/*
 * Checks MainActivity's favourite radio and podcast lists against the content served by the test
 * backend. It covers what saving and deleting stations, podcasts and playable items does to the
 * in-memory lists, and what gets written to Preferences as JSON arrays of objects carrying an id.
 * It also checks what a second launch restores from those preferences. Host.launch starts the
 * backend only when none is running, so both launches in one test read the same content.
 */
package com.nordedor.podcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.nordedor.podcast.domain.PlayableItem;
import com.nordedor.podcast.domain.Podcast;
import com.nordedor.podcast.domain.Station;
import com.nordedor.podcast.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityFavoritesTest {

    @Test
    public void favoritesAndLastPlayedItemAreRestoredByTheNextStart() throws Exception {
        MainActivity first = Host.launch();
        // The third radio's first station is expected to be stored as id 107 and to come back
        // named Classical Calm.
        first.saveFavoriteRadio(first.getAudioContent().getResources().getRadios().get(2).getStations().get(0));
        first.saveFavoritePodcast(first.getAudioContent().getResources().getPodcasts().get(1));
        // A non-streaming item with an episode id; the favourite and restore checks below depend
        // on this streaming flag.
        PlayableItem played = item(1008, false);
        played.setName("Tiny Machines");
        // Queues this one item under the PODCAST tag, then onTrackPlay marks it as the item
        // playing; the second launch is expected to restore its id, name and streaming flag.
        first.setPlayableItems(new ArrayList<>(Arrays.asList(played)), "PODCAST");
        first.onTrackPlay(played);
        Preferences preferences = new Preferences(first);
        // Preferences hold JSON arrays of objects and ids() reads only their id fields, so [107]
        // and [2] mean one station and one podcast were written.
        assertEquals(Arrays.asList(107), ids(preferences.getString(Preferences.FAVORITES_RADIO_SONGS_LIST)));
        assertEquals(Arrays.asList(2), ids(preferences.getString(Preferences.FAVORITES_PODCAST_LIST)));

        // Second launch in the same test: the stored preferences are still present, so the new
        // activity rebuilds its lists and its playing item from them.
        MainActivity second = Host.launch();
        assertEquals("Classical Calm", second.getFavoriteRadioSongs().get(0).getName());
        assertEquals(1, second.getFavoriteRadioSongs().size());
        assertEquals("Science Hour", second.getFavoritePodcast().get(0).getName());
        assertEquals(1, second.getFavoritePodcast().size());
        // Episode 1011 belongs to Science Hour, so it counts as a favourite only through that
        // restored podcast.
        assertTrue(second.isFavoriteItem(item(1011, false)));
        assertEquals(1008, (int) second.getPlayableItemPlaying().getId());
        assertEquals("Tiny Machines", second.getPlayableItemPlaying().getName());
        assertFalse(second.getPlayableItemPlaying().getStreaming());
    }

    @Test
    public void favoriteRulesMatchStreamsByStationAndEpisodesByPodcast() throws Exception {
        // Both getters return the lists the activity keeps, so the later asserts on these locals
        // see every change; assertSame below checks that deletes keep the same instances.
        MainActivity activity = Host.launch();
        List<Station> stations = activity.getFavoriteRadioSongs();
        List<Podcast> podcasts = activity.getFavoritePodcast();

        // Id 999 is expected to match no station or episode, so both lists stay empty whatever the
        // streaming flag.
        activity.saveFavoriteItem(item(999, true));
        activity.saveFavoriteItem(item(999, false));
        assertTrue(stations.isEmpty() && podcasts.isEmpty());

        // Saving an episode is expected to add its podcast (id 1), and saving a stream adds its
        // station (id 102).
        activity.saveFavoriteItem(item(1005, false));
        activity.saveFavoriteItem(item(102, true));
        assertEquals(Arrays.asList(1), podcastIds(podcasts));
        assertEquals(Arrays.asList(102), stationIds(stations));
        // Episodes match by podcast: 1001 shares podcast 1 with 1005, while 1008 belongs to a
        // podcast not saved. Streams match by station only when streaming is true, so 102 as a
        // non-stream and 1005 as a stream are not favourites.
        assertTrue(activity.isFavoriteItem(item(1001, false)));
        assertFalse(activity.isFavoriteItem(item(1008, false)));
        assertTrue(activity.isFavoriteItem(item(102, true)));
        assertFalse(activity.isFavoriteItem(item(102, false)));
        assertFalse(activity.isFavoriteItem(item(1005, true)));

        Podcast science = activity.getAudioContent().getResources().getPodcasts().get(1);
        activity.saveFavoritePodcast(science);
        // A repeat save of podcast 1 adds no duplicate, and the newly saved podcast goes to the
        // front, giving [2, 1]; the delete of episode 1003 is expected to leave podcast 1 listed.
        activity.saveFavoriteItem(item(1002, false));
        activity.deleteFavoriteItem(item(1003, false));
        assertEquals(Arrays.asList(2, 1), podcastIds(podcasts));
        // 101 goes in front of 102; saving 102 again adds nothing, and this deleteFavoriteItem
        // call is expected to leave 102 listed, giving [101, 102].
        activity.saveFavoriteItem(item(101, true));
        activity.saveFavoriteItem(item(102, true));
        activity.deleteFavoriteItem(item(102, true));
        assertEquals(Arrays.asList(101, 102), stationIds(stations));

        // Second station of the first radio; after it is saved and then removed through
        // deleteFavoriteRadio, only 101 is expected to remain.
        Station rock = activity.getAudioContent().getResources().getRadios().get(0).getStations().get(1);
        activity.saveFavoriteRadio(rock);
        activity.deleteFavoriteRadio(rock);
        assertSame(stations, activity.getFavoriteRadioSongs());
        assertEquals(Arrays.asList(101), stationIds(stations));
        // Same round trip for Science Hour through the podcast methods, which leaves only podcast
        // 1.
        activity.saveFavoritePodcast(science);
        activity.deleteFavoritePodcast(science);
        assertSame(podcasts, activity.getFavoritePodcast());
        assertEquals(Arrays.asList(1), podcastIds(podcasts));

        // The same end state is expected in Preferences, so every change above must have been
        // written through.
        Preferences preferences = new Preferences(activity);
        assertEquals(Arrays.asList(101), ids(preferences.getString(Preferences.FAVORITES_RADIO_SONGS_LIST)));
        assertEquals(Arrays.asList(1), ids(preferences.getString(Preferences.FAVORITES_PODCAST_LIST)));
    }

    /**
     * Bare item carrying only an id, a streaming flag and an audio URL on the running backend
     * built from that id.
     */
    private static PlayableItem item(int id, boolean streaming) {
        PlayableItem item = new PlayableItem();
        item.setId(id);
        item.setStreaming(streaming);
        item.setUrl(Host.backend.baseUrl() + "audio/ep-" + id + ".wav?seconds=8");
        return item;
    }

    /**
     * Parses a JSON array of objects and collects each object's id as an int; a string that is not
     * an array makes getAsJsonArray throw.
     */
    private static List<Integer> ids(String json) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement e : new Gson().fromJson(json, JsonElement.class).getAsJsonArray()) {
            ids.add(e.getAsJsonObject().get("id").getAsInt());
        }
        return ids;
    }

    private static List<Integer> stationIds(List<Station> stations) {
        List<Integer> ids = new ArrayList<>();
        for (Station s : stations) ids.add(s.getId());
        return ids;
    }

    private static List<Integer> podcastIds(List<Podcast> podcasts) {
        List<Integer> ids = new ArrayList<>();
        for (Podcast p : podcasts) ids.add(p.getId());
        return ids;
    }
}
