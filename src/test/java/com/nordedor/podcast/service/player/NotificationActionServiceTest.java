/*
 * Robolectric tests for notification actions. These are sent as broadcasts to
 * NotificationActionService, which passes them on as "TRACKS_TRACKS" broadcasts with an
 * "actionname" extra. The first test checks that the relayed play, next and previous actions
 * toggle and step playback, and that the row and mini player buttons follow. The second test
 * visits several screens; on each it sends a bare broadcast and checks the flags of every receiver
 * registered for that action.
 */
package com.nordedor.podcast.service.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordedor.podcast.Host;
import com.nordedor.podcast.MainActivity;
import com.nordedor.podcast.Play;
import com.nordedor.podcast.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class NotificationActionServiceTest {

    /**
     * An explicit intent for NotificationActionService; the 200 ms idle lets the relay and its
     * receivers run before anything is checked.
     */
    private static void send(MainActivity a, String action) {
        a.sendBroadcast(new Intent(a, NotificationActionService.class).setAction(action));
        Host.idle(200);
    }

    /**
     * Sends a "TRACKS_TRACKS" broadcast without an action name, which every screen ignores, and
     * checks that each of its receivers takes this app's broadcasts only.
     */
    private static void sendBare(MainActivity a) {
        // Carries no "actionname" extra.
        a.sendBroadcast(new Intent("TRACKS_TRACKS"));
        Host.idle(200);
        for (ShadowApplication.Wrapper receiver : shadowOf(a.getApplication()).getRegisteredReceivers()) {
            // Only receivers whose filter has TRACKS_TRACKS are checked; the mask isolates the
            // RECEIVER_NOT_EXPORTED bit from any other flags.
            if (receiver.intentFilter.hasAction("TRACKS_TRACKS")) {
                assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
            }
        }
    }

    /**
     * The drawable resource the image was created from.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void relayedActionsToggleAndStepAndTheButtonsFollow() throws Exception {
        MainActivity a = Host.launch();
        // City Radio, Jazz Lounge: its now-playing text replaces the mini player's title.
        ImageView row = Play.station(a, 0, 0).findViewById(R.id.play_button);
        Host.idleUntil(a::isPlaying, 10000);
        ImageView mini = a.findViewById(R.id.media_include).findViewById(R.id.play_button);
        TextView miniText = a.findViewById(R.id.media_include).findViewById(R.id.radio_description);
        Host.idleUntil(() -> miniText.getText().toString().contains(" - "), 10000);

        // "actionplay" toggles playback: the first one pauses, the second resumes, and both
        // buttons switch icons each time.
        send(a, "actionplay");
        assertFalse(a.isPlaying());
        assertEquals(R.drawable.ic_play, icon(row));
        assertEquals(R.drawable.ic_play, icon(mini));
        send(a, "actionplay");
        Host.idleUntil(a::isPlaying, 10000);
        Host.idle(200);
        assertEquals(R.drawable.ic_pause, icon(mini));
        assertEquals(R.drawable.ic_pause, icon(row));

        // next moves 101 to 102, and previous returns to 101.
        send(a, "actionnext");
        assertEquals(102, (int) a.getPlayableItemPlaying().getId());
        send(a, "actionprevious");
        assertEquals(101, (int) a.getPlayableItemPlaying().getId());
        // The relayed broadcast must carry the action name in the "actionname" extra.
        assertTrue(shadowOf(a.getApplication()).getBroadcastIntents().stream().anyMatch(i ->
                "TRACKS_TRACKS".equals(i.getAction()) && "actionprevious".equals(i.getStringExtra("actionname"))));
    }

    @Test
    public void everyScreenIgnoresABroadcastWithoutActionAndTakesOnlyTheAppsOwn() throws Exception {
        MainActivity a = Host.launch();
        Play.station(a, 0, 0);
        Host.idleUntil(a::isPlaying, 10000);
        sendBare(a); // stations, mini player, activity
        // Each sendBare follows a screen change, so receivers registered by that screen are
        // checked too: detail panel, episode, a recommended item on Discover, favourites and the
        // favourite stations list.
        a.findViewById(R.id.detail_content).performClick();
        sendBare(a);
        Play.episode(a, 0, 0);
        sendBare(a);
        a.findViewById(R.id.menu_discover).performClick();
        Host.idle(300);
        ((RecyclerView) a.findViewById(R.id.recomended)).findViewHolderForAdapterPosition(0).itemView.performClick();
        sendBare(a);
        // Saving a favourite station first gives the favourites screen a station to list.
        a.saveFavoriteRadio(a.getAudioContent().getResources().getRadios().get(0).getStations().get(0));
        a.findViewById(R.id.menu_favorites).performClick();
        sendBare(a);
        a.findViewById(R.id.view_all_radios).performClick();
        sendBare(a);
        // The favourite stations screen must still be resumed after the bare broadcast.
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("FavoriteRadioSongsFragment").isResumed());
    }
}
