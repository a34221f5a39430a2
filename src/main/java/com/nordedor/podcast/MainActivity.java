/*
 * Hosts the app's screens in one fragment container, along with a mini player, a sliding detail
 * panel and a season selector overlay, and forwards playback commands to the service binder held
 * by RadioApplication. Favorite stations, favorite podcasts, the item now playing and a few
 * settings are stored as Gson JSON strings in Preferences. They are read once in onCreate and
 * rewritten after each change. The queue playableItems and the index position move together:
 * onTrackPlay and onTrackResume save the item, look up its index by id and pass that index to the
 * binder, while next and previous step the index and replay. Broadcasts with the "TRACKS_TRACKS"
 * action are mapped onto these same methods. setAudioContent must run before showBottomAppBar,
 * onNavigation or saveFavoriteItem, because they read audioContent without a null check.
 */
package com.nordedor.podcast;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordedor.podcast.domain.AudioContent;
import com.nordedor.podcast.domain.Episode;
import com.nordedor.podcast.domain.PlayableItem;
import com.nordedor.podcast.domain.Podcast;
import com.nordedor.podcast.domain.Radio;
import com.nordedor.podcast.domain.Season;
import com.nordedor.podcast.domain.Station;
import com.nordedor.podcast.fragment.DetailFragment;
import com.nordedor.podcast.fragment.DiscoverFragment;
import com.nordedor.podcast.fragment.FavoriteFragment;
import com.nordedor.podcast.fragment.LounchFragment;
import com.nordedor.podcast.fragment.MediaFragment;
import com.nordedor.podcast.fragment.PodcastEpisodesDiscoverFragment;
import com.nordedor.podcast.fragment.PodcastEpisodesFragment;
import com.nordedor.podcast.fragment.PodcastFragment;
import com.nordedor.podcast.fragment.RadioSongsFragment;
import com.nordedor.podcast.fragment.RadiosFragment;
import com.nordedor.podcast.service.player.NotificationActionService;
import com.nordedor.podcast.util.Playable;
import com.nordedor.podcast.util.Preferences;
import com.nordedor.podcast.view.SeasonSelectorDiscoverItem;
import com.nordedor.podcast.view.SeasonSelectorItem;
import com.nordedor.podcast.view.menu.BottomAppBar;
import com.nordedor.podcast.view.menu.BottomAppBarListener;
import com.nordedor.podcast.view.menu.BottomAppBarOption;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements Playable, BottomAppBarListener {

    /**
     * Public, so other classes can reach it directly. showBottomAppBar hides its menu items
     * according to the content flags.
     */
    public BottomAppBar bottomAppBar;
    /**
     * Null until setAudioContent is called. Nothing in this class assigns it otherwise.
     */
    private AudioContent audioContent;

    private FrameLayout mediaInclude, mediaDetail;

    /**
     * Overlay that holds seassonsList. showPodcastSeasons, hidePodcastSeasons and the select
     * methods toggle its visibility.
     */
    private ConstraintLayout seassonsSelector;
    private LinearLayout seassonsList;

    /**
     * The playback queue. position is an index into this list, so replacing the list leaves
     * position pointing into the new one until the next play call recomputes it.
     */
    private List<PlayableItem> playableItems = new ArrayList<>();

    /**
     * In-memory favorites. Each change to these lists is followed by a save that writes the whole
     * list to preferences.
     */
    private List<Station> favoriteRadioSongs = new ArrayList<>();
    private List<Podcast> favoritePodcast = new ArrayList<>();

    private Preferences preferences;

    /**
     * The last item given to onTrackPlay or onTrackResume, or the one restored from preferences.
     * It is not cleared when playback pauses.
     */
    private PlayableItem playableItemPlaying;
    /**
     * Index of the current item in playableItems, or -1 when getPlayableItemPosition found no item
     * with that id.
     */
    private int position = 0;
    /**
     * Zero-based season index, i.e. season number minus one: season 3 is stored as 2.
     */
    private int seasonSelected = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Every start runs the launch screen again, and the screens keep their state in fields,
        // not in arguments, so no saved fragment is rebuilt with those fields null.
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        /* Get All Device Information */
        String infos = "\n OS Version: " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
        infos += "\n OS API Level: " + Build.VERSION.SDK_INT;
        infos += "\n Device: " + Build.DEVICE;
        String model = Build.MODEL;
        String product = Build.PRODUCT;

        // Cleared first, so it stays null unless a saved item is restored below.
        playableItemPlaying = null;

        mediaInclude = findViewById(R.id.media_include);

        bottomAppBar = findViewById(R.id.bottom_appbar);
        bottomAppBar.setListener(this);
        mediaDetail = findViewById(R.id.media_detail);
        seassonsSelector = findViewById(R.id.seassons_selector);
        seassonsList = findViewById(R.id.seassons_list);
        ImageView close = findViewById(R.id.close_seasson_selector);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePodcastSeasons();
            }
        });
        // When a key is absent, the empty ArrayList from the field declaration stays in place.
        preferences = new Preferences(this);
        if (preferences.getString(Preferences.FAVORITES_RADIO_SONGS_LIST) != null) {
            Gson gsonRadio = new Gson();
            Type type = new TypeToken<List<Station>>(){}.getType();
            favoriteRadioSongs = gsonRadio.fromJson(preferences.getString(Preferences.FAVORITES_RADIO_SONGS_LIST), type);
        }
        if (preferences.getString(Preferences.FAVORITES_PODCAST_LIST) != null) {
            Gson gsonPodcast = new Gson();
            Type type = new TypeToken<List<Podcast>>(){}.getType();
            favoritePodcast = gsonPodcast.fromJson(preferences.getString(Preferences.FAVORITES_PODCAST_LIST), type);
        }
        // Restores the item that was playing in an earlier run, so the mini player and detail
        // panel can show it again.
        if (preferences.getString(Preferences.ITEM_PLAYING) != null) {
            Gson gson = new Gson();
            playableItemPlaying = gson.fromJson(preferences.getString(Preferences.ITEM_PLAYING), PlayableItem.class);
        }
        // A service still playing for an earlier activity keeps its queue; this activity steps in it.
        if (((RadioApplication) this.getApplication()).getBinder() != null && ((RadioApplication) this.getApplication()).getBinder().getPlayableItems() != null) {
            playableItems = ((RadioApplication) this.getApplication()).getBinder().getPlayableItems();
            // Gives -1 when the restored item is not in the service's queue.
            position = getPlayableItemPosition(playableItemPlaying);
        }

        // Goes through the registerReceiver override below, so on Android 13 and later this
        // receiver is not exported. It is unregistered in onDestroy.
        registerReceiver(broadcastReceiver, new IntentFilter("TRACKS_TRACKS"));

        // Tagged transactions like this one are never added to the back stack, which onBackPressed
        // relies on.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_layout, LounchFragment.newInstance(),"LounchFragment")
                .commit();


    }

    /**
     * A flag that is null or "0" hides its menu item; any other value leaves the item as it is.
     * Items are only hidden here, never shown again.
     */
    public void showBottomAppBar() {
        if (this.audioContent.getApp().getFlag_podcast() == null || this.audioContent.getApp().getFlag_podcast().equals("0")) bottomAppBar.hidePodcastMenuItem();
        if (this.audioContent.getApp().getFlag_radio() == null || this.audioContent.getApp().getFlag_radio().equals("0")) bottomAppBar.hideRadioMenuItem();
        if (this.audioContent.getApp().getFlag_discover() == null || this.audioContent.getApp().getFlag_discover().equals("0")) bottomAppBar.hideDiscoverMenuItem();
        bottomAppBar.setVisibility(View.VISIBLE);
    }

    public List<Station> getFavoriteRadioSongs() {
        return favoriteRadioSongs;
    }

    /**
     * Replaces the list without writing preferences. The next save writes whichever list is held
     * then.
     */
    public void setFavoriteRadioSongs(List<Station> favoriteRadioSongs) {
        this.favoriteRadioSongs = favoriteRadioSongs;
    }

    public List<Podcast> getFavoritePodcast() {
        return favoritePodcast;
    }

    public void setFavoritePodcast(List<Podcast> favoritePodcast) {
        this.favoritePodcast = favoritePodcast;
    }

    public void setIp(String ip) {
        preferences.setString(Preferences.DEVICE_IP, ip);
    }

    public List<PlayableItem> getPlayableItems() {
        return playableItems;
    }

    /**
     * Replaces the queue both here and in the binder. Unlike the getters further down, this calls
     * the binder without a null check, so the service must already be bound. position is not
     * recomputed.
     */
    public void setPlayableItems(List<PlayableItem> playableItems, String tag) {
        this.playableItems = playableItems;
        ((RadioApplication)this.getApplication()).getBinder().setPlayableItems(getPlayableItems(), tag);
    }


    /**
     * Streaming items are stations and are matched by id against the favorite stations. Other
     * items are episodes, searched through every season of every favorite podcast. An episode
     * counts as a favorite when the whole podcast containing it is saved.
     */
    public Boolean isFavoriteItem(PlayableItem item) {
        if (item.getStreaming()) {
            for (Station station : favoriteRadioSongs) {
                if (station.getId().equals(item.getId())) {
                    return true;
                }
            }
        } else {
            for (Podcast podcast : favoritePodcast) {
                for (Season season : podcast.getEpisodes()) {
                    for (Episode episode : season.getEpisodes()) {
                        if (episode.getId().equals(item.getId())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Finds the podcast or station that holds the item's id in audioContent and saves the whole
     * podcast or station, stopping at the first match. There is no duplicate check, so saving
     * twice adds the entry twice. When nothing matches, nothing is saved.
     */
    public void saveFavoriteItem(PlayableItem item) {
        if (!item.getStreaming()) {
            for (Podcast podcast : audioContent.getResources().getPodcasts()) {
                for (Season season : podcast.getEpisodes()) {
                    for (Episode episode : season.getEpisodes()) {
                        if (episode.getId().equals(item.getId())) {
                            favoritePodcast.add(podcast);
                            saveFavoritesPodcast();
                            return;
                        }
                    }
                }
            }
        } else {
            for (Radio radio : audioContent.getResources().getRadios()) {
                for (Station station : radio.getStations()) {
                    if (station.getId().equals(item.getId())) {
                        favoriteRadioSongs.add(station);
                        saveFavoritesRadios();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Removes only the first favorite whose content has the id. The method returns right after
     * remove, so the for-each loop never advances over the modified list. Deleting an episode
     * removes its whole podcast, and with it every other episode of that podcast.
     */
    public void deleteFavoriteItem(PlayableItem item) {
        if (item.getStreaming()) {
            for (Station station : favoriteRadioSongs) {
                if (station.getId().equals(item.getId())) {
                    favoriteRadioSongs.remove(station);
                    saveFavoritesRadios();
                    return;
                }
            }
        } else {
            for (Podcast podcast : favoritePodcast) {
                for (Season season : podcast.getEpisodes()) {
                    for (Episode episode : season.getEpisodes()) {
                        if (episode.getId().equals(item.getId())) {
                            favoritePodcast.remove(podcast);
                            saveFavoritesPodcast();
                            return;
                        }
                    }
                }
            }
        }
    }

    public Boolean isFavoriteRadio(Station station) {
        for (Station station2 : favoriteRadioSongs) {
            if (station.getId().equals(station2.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends without checking isFavoriteRadio first, so callers avoid duplicates by checking
     * beforehand.
     */
    public void saveFavoriteRadio(Station station) {
        favoriteRadioSongs.add(station);
        saveFavoritesRadios();
    }

    /**
     * Keeps every station whose id differs, so all duplicates of the id are dropped together.
     * Refilling with clear and addAll keeps the same list object, so a reference obtained from
     * getFavoriteRadioSongs sees the result.
     */
    public void deleteFavoriteRadio(Station station) {
        List<Station> newListStation = new ArrayList<>();
        for (Station station1 : favoriteRadioSongs) {
            if (!station1.getId().equals(station.getId())) {
                newListStation.add(station1);
            }
        }
        favoriteRadioSongs.clear();
        favoriteRadioSongs.addAll(newListStation);
        saveFavoritesRadios();
    }

    /**
     * Writes the whole list. onCreate reads it back with a TypeToken of List<Station>.
     */
    private void saveFavoritesRadios() {
        Gson gson = new Gson();
        preferences.setString(Preferences.FAVORITES_RADIO_SONGS_LIST, gson.toJson(favoriteRadioSongs));
    }

    public Boolean isFavoritePodcast(Podcast podcast) {
        for (Podcast podcast1 : favoritePodcast) {
            if (podcast1.getId().equals(podcast.getId())) {
                return true;
            }
        }
        return false;
    }

    public void saveFavoritePodcast(Podcast podcast) {
        favoritePodcast.add(podcast);
        saveFavoritesPodcast();
    }

    /**
     * Same approach as deleteFavoriteRadio: every podcast with a matching id is dropped, and the
     * list object stays the same.
     */
    public void deleteFavoritePodcast(Podcast podcast) {
        List<Podcast> newListPodcast = new ArrayList<>();
        for (Podcast podcast1 : favoritePodcast) {
            if (!podcast1.getId().equals(podcast.getId())) {
                newListPodcast.add(podcast1);
            }
        }
        favoritePodcast.clear();
        favoritePodcast.addAll(newListPodcast);
        saveFavoritesPodcast();
    }

    private void saveFavoritesPodcast() {
        Gson gson = new Gson();
        preferences.setString(Preferences.FAVORITES_PODCAST_LIST, gson.toJson(favoritePodcast));
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The command is read from the "actionname" extra; a missing or unknown value is ignored.
            String action = intent.getStringExtra("actionname");
            if (action == null) return;
            switch (action) {
                case "actionprevious":
                    onTrackPrevious();
                    break;
                case "actionplay":
                    // The play action toggles: it pauses while the service is playing and
                    // otherwise replays the saved current item.
                    if (MainActivity.this.isPlaying()) {
                        onTrackPause();
                    } else {
                        onTrackPlay(playableItemPlaying);
                    }
                    break;
                case "actionnext":
                    onTrackNext();
                    break;
            }
        }
    };

    /**
     * Saving comes first, so preferences and getPlayableItemPlaying reflect the item even when the
     * binder call fails. Any exception, for example from an unbound service, is printed and
     * otherwise ignored. If the item is not in the queue, -1 is passed to updateSong.
     */
    @Override
    public void onTrackPlay(PlayableItem item) {
        try {
            savePlayableItemPlaying(item);
            position = getPlayableItemPosition(item);
            Log.d("POSITIONE", String.valueOf(position));
            ((RadioApplication)this.getApplication()).getBinder().updateSong(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as onTrackPlay, except the binder seeks to seekTo before playing at the looked-up
     * index.
     */
    @Override
    public void onTrackResume(PlayableItem item, long seekTo) {
        try {
            savePlayableItemPlaying(item);
            position = getPlayableItemPosition(item);
            ((RadioApplication)this.getApplication()).getBinder().seekToandPlay(seekTo, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses through the binder, then sends NotificationActionService the start-view broadcast and
     * then the pause broadcast, in that order.
     */
    @Override
    public void onTrackPause() {
        ((RadioApplication)this.getApplication()).getBinder().pauseSong();
        Intent startView = new Intent(this, NotificationActionService.class)
                .setAction("actionstartview");
        this.sendBroadcast(startView);
        Intent pauseView = new Intent(this, NotificationActionService.class)
                .setAction("actionpause");
        this.sendBroadcast(pauseView);
    }

    @Override
    public void onTrackNext() {
        // Stops at the last index instead of wrapping: with 5 items and position 4, position stays
        // 4 and the last item plays again. The queue must not be empty, because get(position) runs
        // either way.
        if (position < playableItems.size() - 1) position = position +1;
        onTrackPlay(playableItems.get(position));
        Intent rv = new Intent(this, NotificationActionService.class)
                .setAction("actionrefreshview");
        this.sendBroadcast(rv);
    }

    @Override
    public void onTrackPrevious() {
        // Stops at 0: with position 0 the first item plays again.
        if (position > 0) position = position -1;
        onTrackPlay(playableItems.get(position));
        Intent rv = new Intent(this, NotificationActionService.class)
                .setAction("actionrefreshview");
        this.sendBroadcast(rv);
    }

    /**
     * The activity's and its screens' receivers take broadcasts from this app only, where the
     * platform allows it (Android 13 and later).
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) return super.registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        return super.registerReceiver(receiver, filter);
    }

    /**
     * Calls the binder without a null check, so the service must be bound.
     */
    public void seekTo(long positionTo) {
        ((RadioApplication)this.getApplication()).getBinder().seekTo(positionTo);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
    }

    /**
     * Builds the detail screen for the current item, then fades the panel in over 300 ms.
     * translationY(0) undoes the slide done by closeDetail. setListener(null) removes
     * closeDetail's end listener; otherwise that listener would set the panel to GONE when the
     * opening animation finishes.
     */
    public void openDetail() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.media_detail, DetailFragment.newInstance(MainActivity.this, playableItemPlaying),"DetailFragment")
                .commit();

        mediaDetail.setAlpha(0.0f);
        mediaDetail.setVisibility(View.VISIBLE);
        mediaDetail.animate()
                .translationY(0)
                .alpha(1.0f)
                .setDuration(300)
                .setListener(null);
    }

    /**
     * Slides the panel down by its own height while fading it out. It becomes GONE only in
     * onAnimationEnd, so it stays visible while sliding. The detail fragment stays attached until
     * openDetail replaces it.
     */
    public void closeDetail() {
        mediaDetail.animate().translationY(mediaDetail.getHeight()).alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mediaDetail.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the mini player whenever the service is playing content or an ad on return to
        // the activity.
        if (isPlaying() || isAdPlaying()) {
            makePlayer();
        }
    }

    /**
     * Any exception from the transaction is ignored. In that case the container has already been
     * made visible but holds no new player.
     */
    public void makePlayer() {
        try {
            mediaInclude.setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.media_include, MediaFragment.newInstance(playableItemPlaying),"MediaFragment")
                    .commit();
        } catch (Exception e) {

        }
    }

    /**
     * False when nothing is saved, the binder is missing or it is not playing. Items are matched
     * by id: the now-playing polls rename the playing item.
     */
    public boolean isPlayableItemPlaying(PlayableItem playableItem) {
        try {
            if (playableItemPlaying == null) return false;
            if (((RadioApplication) this.getApplication()).getBinder() == null) return false;
            if (!((RadioApplication) this.getApplication()).getBinder().isPlaying()) return false;
            // Compared by id, so a copy of the item restored from preferences still matches.
            return playableItemPlaying.getId().equals(playableItem.getId());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Forwarded to the binder; does nothing while the service is unbound.
     */
    public void cancelPostdelayed() {
        if (((RadioApplication) this.getApplication()).getBinder() == null) return;
        ((RadioApplication) this.getApplication()).getBinder().cancelPostdelayed();
    }

    public void executePostdelayed(Long delay) {
        if (((RadioApplication) this.getApplication()).getBinder() == null) return;
        ((RadioApplication) this.getApplication()).getBinder().executePostdelayed(delay);
    }

    /**
     * False while the service is unbound.
     */
    public boolean isAdPlaying() {
        if (((RadioApplication) this.getApplication()).getBinder() == null) return false;
        if (((RadioApplication) this.getApplication()).getBinder().isAdPlaying()) return true;
        return false;
    }

    /**
     * 0 while unbound. Otherwise returns the binder's value unchanged.
     */
    public long getPlayingCurrentPosition() {
        if (((RadioApplication) this.getApplication()).getBinder() == null) return 0L;
        return ((RadioApplication) this.getApplication()).getBinder().getCurrentPosition();
    }

    public long getPlayableItemDuration() {
        if (((RadioApplication) this.getApplication()).getBinder() == null) return 0L;
        return ((RadioApplication) this.getApplication()).getBinder().getDuration();
    }

    /**
     * Persisted so that the next onCreate can restore the item.
     */
    private void savePlayableItemPlaying(PlayableItem playableItem) {
        this.playableItemPlaying = playableItem;
        Gson gson = new Gson();
        preferences.setString(Preferences.ITEM_PLAYING, gson.toJson(playableItemPlaying));
    }

    public PlayableItem getPlayableItemPlaying() {
        return playableItemPlaying;
    }

    public void setHomeView(int viewId) {
        preferences.setInt(Preferences.HOME_VIEW,  viewId);
    }

    public int getHomeView() {
        return preferences.getInt(Preferences.HOME_VIEW);
    }

    public boolean isNotificationCancelled() {
        return preferences.getBool(Preferences.NOTIFICATION_CANCELLED);
    }

    public boolean isPlaying() {
        if (((RadioApplication) this.getApplication()).getBinder() == null) return false;
        return ((RadioApplication) this.getApplication()).getBinder().isPlaying();
    }

    /**
     * Linear scan that returns the first index with the same id, or -1. Example: for a queue [A,
     * B, C], an item carrying B's id gives 1.
     */
    private int getPlayableItemPosition(PlayableItem playableItem) {
        for (int i = 0; i < playableItems.size(); i++) {
            if (playableItems.get(i).getId().equals(playableItem.getId())) {
                return i;
            }
        }
        return -1;
    }

    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        // With nothing focused, a new View provides the window token for the call.
        if (view == null) {
            view = new View(this);
        }
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Replaces the main container with no back stack entry. Radios and podcasts show a list only
     * when there is more than one; otherwise the first radio's stations or the first podcast's
     * episodes open directly. Each branch replaces the same container, so the last matching one
     * wins, although each option matches only one branch.
     */
    @Override
    public void onNavigation(BottomAppBarOption option, String script) {
        if (BottomAppBarOption.DISCOVER.equals(option)) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_layout, new DiscoverFragment(),"DiscoverFragment")
                    .commit();
        }
        if (BottomAppBarOption.RADIOS.equals(option)) {
            if (getAudioContent().getResources().getRadios().size() > 1) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_layout, RadiosFragment.newInstance(),"RadiosFragment")
                        .commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_layout, RadioSongsFragment.newInstance(MainActivity.this, getAudioContent().getResources().getRadios().get(0), ""),"RadioSongsFragment")
                        .commit();
            }
        }
        if (BottomAppBarOption.PODCAST.equals(option)) {
            if (getAudioContent().getResources().getPodcasts().size() > 1) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_layout, PodcastFragment.newInstance(),"RadiosFragment")
                        .commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_layout, PodcastEpisodesFragment.newInstance(MainActivity.this, getAudioContent().getResources().getPodcasts().get(0), null,null),"PodcastEpisodesFragment")
                        .commit();
            }
        }
        if (BottomAppBarOption.FAVORITES.equals(option)) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_layout, FavoriteFragment.newInstance(MainActivity.this),"FavoriteFragment")
                    .commit();
        }
    }

    public AudioContent getAudioContent() {
        return audioContent;
    }

    public void setAudioContent(AudioContent audioContent) {
        this.audioContent = audioContent;
    }

    /**
     * The selector's rows are built separately by addPodcastSeasons or addPodcastDiscoverSeasons.
     */
    public void showPodcastSeasons() {
        seassonsSelector.setVisibility(View.VISIBLE);
    }

    public void hidePodcastSeasons() {
        seassonsSelector.setVisibility(View.GONE);
    }

    /**
     * Marks the row whose season number matches and stores that number minus one: season 3 becomes
     * index 2. The other rows are unmarked. When no row matches, the selector is hidden and
     * null is returned.
     */
    public Season selectSeason(Season seasonSelected) {
        Season found = null;
        for (int i = 0; i < seassonsList.getChildCount(); i++) {
            // Every row is cast to SeasonSelectorItem, so call this only after addPodcastSeasons
            // has built the list, not after addPodcastDiscoverSeasons.
            if (((SeasonSelectorItem) seassonsList.getChildAt(i)).getSeason().getSeason() == seasonSelected.getSeason()) {
                this.seasonSelected = seasonSelected.getSeason() - 1;
                ((SeasonSelectorItem) seassonsList.getChildAt(i)).setSelected();
                found = ((SeasonSelectorItem) seassonsList.getChildAt(i)).getSeason();
            } else {
                ((SeasonSelectorItem) seassonsList.getChildAt(i)).setUnselected();
            }
        }
        if (found == null) seassonsSelector.setVisibility(View.GONE);
        return found;
    }

    /**
     * Same as selectSeason, for rows built by addPodcastDiscoverSeasons. It also updates the
     * shared seasonSelected field.
     */
    public Season selectSeasonDiscover(Season seasonSelected) {
        Season found = null;
        for (int i = 0; i < seassonsList.getChildCount(); i++) {
            if (((SeasonSelectorDiscoverItem) seassonsList.getChildAt(i)).getSeason().getSeason() == seasonSelected.getSeason()) {
                this.seasonSelected = seasonSelected.getSeason() - 1;
                ((SeasonSelectorDiscoverItem) seassonsList.getChildAt(i)).setSelected();
                found = ((SeasonSelectorDiscoverItem) seassonsList.getChildAt(i)).getSeason();
            } else {
                ((SeasonSelectorDiscoverItem) seassonsList.getChildAt(i)).setUnselected();
            }
        }
        if (found == null) seassonsSelector.setVisibility(View.GONE);
        return found;
    }

    /**
     * Rebuilds every row, marking the row whose list index equals seasonSelected. Because
     * selectSeason stores the season number minus one, the mark lands on the right row when the
     * seasons are listed in order starting from season 1.
     */
    public void addPodcastSeasons(PodcastEpisodesFragment fragment, Podcast podcast) {
        seassonsList.removeAllViews();
        for (int i = 0; i < podcast.getEpisodes().size(); i++) {
            if (i == seasonSelected)
                seassonsList.addView(new SeasonSelectorItem(fragment, podcast.getEpisodes().get(i), true));
            else
                seassonsList.addView(new SeasonSelectorItem(fragment, podcast.getEpisodes().get(i), false));
        }
    }

    /**
     * Marks the row at index season number minus one (season 2 marks index 1). Unlike
     * selectSeasonDiscover, it leaves the seasonSelected field untouched.
     */
    public void addPodcastDiscoverSeasons(PodcastEpisodesDiscoverFragment fragment, Podcast podcast, Season seasonSelected) {
        seassonsList.removeAllViews();
        for (int i = 0; i < podcast.getEpisodes().size(); i++) {
            if (i == seasonSelected.getSeason()-1)
                seassonsList.addView(new SeasonSelectorDiscoverItem(fragment, podcast.getEpisodes().get(i), true));
            else
                seassonsList.addView(new SeasonSelectorDiscoverItem(fragment, podcast.getEpisodes().get(i), false));
        }
    }

    public int getSeasonSelected() {
        return seasonSelected;
    }

    public void setSeasonSelected(int seasonSelected) {
        this.seasonSelected = seasonSelected;
    }

    /**
     * Sets the index to the season number minus one, but only when that index exists. With 3
     * seasons, season 2 gives 1, while season 5 leaves the value unchanged.
     */
    public void setSeasonSelected(Podcast podcast, Season seasonSelected) {
        for (int i = 0; i < podcast.getEpisodes().size(); i++) {
            if (i == seasonSelected.getSeason() - 1) {
                this.seasonSelected = i;
            }
        }
    }


    /**
     * Used by code outside the bar: it switches the screen and recolors the bar items to match.
     */
    public void setBottomAppBarOption(BottomAppBarOption option) {
        onNavigation(option, null);
        bottomAppBar.setItemColors(option);
    }

    @Override
    public void onBackPressed() {
        // Screens are swapped without back stack entries, so the count is usually 0. Back then
        // returns to Discover from any other screen, and only from a visible Discover does it fall
        // through to the default handling.
        if (getSupportFragmentManager().getBackStackEntryCount()==0) {
            Fragment fragment =  getSupportFragmentManager().findFragmentByTag("DiscoverFragment");
            if (fragment != null && fragment.isVisible()) {
                super.onBackPressed();
            } else {
                onNavigation(BottomAppBarOption.DISCOVER, null);
                bottomAppBar.setItemColors(BottomAppBarOption.DISCOVER);
            }
        } else {
            super.onBackPressed();
        }
    }

}
