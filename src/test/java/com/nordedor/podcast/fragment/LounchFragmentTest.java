/*
 * Robolectric tests for the start-up chain that runs from the launch screen to the first content
 * screen, with the backend switched by Host.backendUp and Host.backendDown. Each test launches
 * MainActivity, waits on it with Host.idleUntil, and then checks which fragment fills
 * R.id.fragment_layout and which bottom bar items are visible. openWith first stops the chain at
 * the no-data panel by launching with the backend down. It then injects parsed content through
 * setAudioContent and restarts the chain with launchDeviceService, so the flags in that content
 * choose the screen. app and app52 read that content from stubs/backend/apps.json and overwrite
 * its flags.
 */
package com.nordedor.podcast.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordedor.podcast.Host;
import com.nordedor.podcast.MainActivity;
import com.nordedor.podcast.R;
import com.nordedor.podcast.domain.AudioContent;
import com.nordedor.podcast.util.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.FileReader;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LounchFragmentTest {

    /**
     * Runs after every test, including those that leave the backend down, so the next test starts
     * with it up.
     */
    @After
    public void leaveTheStandInUp() throws Exception {
        Host.backendUp();
    }

    @Test
    public void startUpChainReachesDiscoverWithTheBarShown() throws Exception {
        MainActivity activity = Host.launch();

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("DiscoverFragment").isVisible());
        assertEquals(View.VISIBLE, activity.bottomAppBar.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_podcast).getVisibility());
        // The loopback address must already be saved in Preferences under DEVICE_IP once the chain
        // has reached Discover.
        assertEquals("127.0.0.1", new Preferences(activity).getString(Preferences.DEVICE_IP));
        // Only the newest registration is checked, taken at index size() - 1, because earlier
        // launches may already have added entries to devices().
        assertTrue(Host.backend.devices().get(Host.backend.devices().size() - 1).contains("\"appId\":\"52\""));
    }

    @Test
    public void backendDownShowsNoDataAndRetryRunsTheChainAgain() throws Exception {
        // With the backend down, both the content and the spinner are gone, leaving only the
        // no-data panel that launchWithBackendDown waited for.
        MainActivity activity = launchWithBackendDown();
        assertEquals(View.GONE, activity.findViewById(R.id.content).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());

        // A backend without this app's content answers with an empty body.
        System.setProperty("stub.data", Files.writeString(Files.createTempFile("apps", ".json"), "{}").toString());
        // stub.data, which points at a temp file holding {}, is set only around this backendUp
        // call and cleared at once, so the later restart in this test does not see the empty file.
        Host.backendUp();
        System.clearProperty("stub.data");
        activity.findViewById(R.id.retry).performClick();
        // Waits up to 20 s for the spinner to hide, then expects no_data because the body carried
        // no content.
        Host.idleUntil(() -> activity.findViewById(R.id.loading).getVisibility() == View.GONE, 20000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data).getVisibility());

        // Taking the backend down and up again restarts it without stub.data, so the second retry
        // gets the full content and ends on Discover with all four items.
        Host.backendDown();
        Host.backendUp();
        activity.findViewById(R.id.retry).performClick();
        Host.idleUntil(() -> screen(activity) instanceof DiscoverFragment, 20000);
        // shownItems joins the visible bar items with single spaces, in the fixed order discover,
        // radios, podcast, favorites.
        assertEquals("discover radios podcast favorites", shownItems(activity));
    }

    @Test
    public void chainRotatedAndThenLeftMidwayEndsOnDiscover() throws Exception {
        Host.backendUp();
        // setup() takes the activity through create, start and resume, which starts the chain
        // without Host.launch.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.idleUntil(() -> controller.get().getAudioContent() != null, 20000);
        // Device count taken before the rotation; the wait below needs a newer registration as
        // proof that the chain kept running across recreate.
        int devices = Host.backend.devices().size();
        // recreate acts like a configuration change such as a rotation; pause and stop then leave
        // the screen while the chain is still in progress.
        controller.recreate().pause().stop();
        Host.idleUntil(() -> Host.backend.devices().size() > devices, 20000);
        // The extra half second lets pending work settle before the activity comes back to the
        // foreground.
        Host.idle(500);
        controller.start().resume();
        // The chain must end on Discover even though it finished while the activity was stopped.
        assertTrue(screen(controller.get()) instanceof DiscoverFragment);
    }

    @Test
    public void radioFlagOpensTheRadioListOrTheOnlyRadio() throws Exception {
        // discover "0", radio "1", podcast "1": with Discover off and radio on, the radio list
        // opens and the bar hides the discover item.
        MainActivity activity = openWith(app52("0", "1", "1"));
        assertTrue(screen(activity) instanceof RadiosFragment);
        assertEquals("radios podcast favorites", shownItems(activity));

        // Radios are removed at index 2 and then 1, the higher one first so the lower index still
        // points at the same entry; a single radio then opens its station list directly and the
        // bar shows only radios and favorites.
        JsonObject oneRadio = app52(null, "1", "0");
        oneRadio.getAsJsonObject("resources").getAsJsonArray("radios").remove(2);
        oneRadio.getAsJsonObject("resources").getAsJsonArray("radios").remove(1);
        activity = openWith(oneRadio);
        assertTrue(screen(activity) instanceof RadioSongsFragment);
        assertEquals("radios favorites", shownItems(activity));
    }

    @Test
    public void podcastsOpenWhenDiscoverAndRadioAreOff() throws Exception {
        // App 53: flag_podcast "1" only and a single podcast.
        MainActivity activity = openWith(app("53"));
        assertTrue(screen(activity) instanceof PodcastEpisodesFragment);
        assertEquals("podcast favorites", shownItems(activity));

        // Unlike app 53, app 52 with only podcasts on opens the podcast grid rather than a single
        // podcast's episodes.
        activity = openWith(app52("0", null, "1"));
        assertTrue(screen(activity) instanceof PodcastFragment);
        assertEquals("podcast favorites", shownItems(activity));
    }

    private static MainActivity launchWithBackendDown() throws Exception {
        Host.backendDown();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idleUntil(() -> activity.findViewById(R.id.no_data).getVisibility() == View.VISIBLE, 20000);
        return activity;
    }

    /** Stops the chain at the no-data panel, then lets the launch screen finish with this content. */
    private static MainActivity openWith(JsonObject content) throws Exception {
        MainActivity activity = launchWithBackendDown();
        // Content must be set before launchDeviceService, because the screen that follows depends
        // on the flags in this content.
        activity.setAudioContent(new Gson().fromJson(content, AudioContent.class));
        ((LounchFragment) screen(activity)).launchDeviceService();
        // Done as soon as R.id.fragment_layout holds anything other than LounchFragment.
        Host.idleUntil(() -> !(screen(activity) instanceof LounchFragment), 20000);
        return activity;
    }

    /**
     * Package-private so PodcastEpisodesFragmentTest can reuse it; the file is parsed again on
     * every call, so each caller gets its own JsonObject to change, or null if id is not a key.
     * The path is relative to the working directory.
     */
    static JsonObject app(String id) throws Exception {
        try (FileReader reader = new FileReader("stubs/backend/apps.json")) {
            return JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject(id);
        }
    }

    /**
     * Overwrites the three flags on a fresh copy of app "52"; a null argument is stored as JSON
     * null.
     */
    private static JsonObject app52(String discover, String radio, String podcast) throws Exception {
        JsonObject content = app("52");
        JsonObject flags = content.getAsJsonObject("app");
        flags.addProperty("flag_discover", discover);
        flags.addProperty("flag_radio", radio);
        flags.addProperty("flag_podcast", podcast);
        return content;
    }

    /**
     * The fragment now in R.id.fragment_layout, or null if there is none.
     */
    private static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    /**
     * Asserts first that the bar itself is visible; for example, if only podcast and favorites are
     * visible it returns "podcast favorites".
     */
    private static String shownItems(MainActivity activity) {
        assertEquals(View.VISIBLE, activity.bottomAppBar.getVisibility());
        String[] names = {"discover", "radios", "podcast", "favorites"};
        int[] ids = {R.id.menu_discover, R.id.menu_radios, R.id.menu_podcast, R.id.menu_favorites};
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            if (activity.bottomAppBar.findViewById(ids[i]).getVisibility() == View.VISIBLE) {
                // A space is added only before the second and later names, so the result never
                // starts with a space.
                shown.append(shown.length() > 0 ? " " : "").append(names[i]);
            }
        }
        return shown.toString();
    }
}
