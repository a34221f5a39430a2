/*
 * Shows one podcast episode as a list row and drives its playback through the hosting
 * MainActivity. The context must be that activity, since every playback call casts to it. setData
 * binds the episode text, sends taps on the play button and the description area to playPodcast,
 * and highlights the row when the activity's current item has this episode's id. Playback passes
 * PlayableItem objects built from the episode plus the podcast's image and ad settings, and a
 * queue of one season's episodes goes to the activity before play starts. The activity reports
 * back through onTrackStart and onTrackPause, which replace the spinner with the matching icon.
 */
package com.nordedor.podcast.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.nordedor.podcast.MainActivity;
import com.nordedor.podcast.R;
import com.nordedor.podcast.domain.Episode;
import com.nordedor.podcast.domain.PlayableItem;
import com.nordedor.podcast.domain.Podcast;
import com.nordedor.podcast.domain.Season;
import com.nordedor.podcast.service.player.NotificationActionService;
import com.nordedor.podcast.util.PlayableView;

import java.util.ArrayList;
import java.util.List;

public class EpisodeRow extends RelativeLayout implements PlayableView {

    private ConstraintLayout row;                   //Main ConstraintLayout to be highlighted once selected.
    private TextView name, description, time;
    private ImageView play;
    private ProgressBar loading;                    //Loading progress bar.
    private Context mContext;                       //Context from the parent activity.
    /**
     * Episode shown by this row; setEpisode replaces it and redraws the row.
     */
    private Episode episode;
    /**
     * Episode to start playing as soon as the row is built; null means nothing is started.
     */
    private Episode selectedepisode;
    private Podcast podcast;                        //Parent Podcast object.
    /**
     * Season whose episodes form the queue when selectedepisode is played; it is read only in
     * getCurrentPlayableItems.
     */
    private Season selectedseason;

    /**
     * The context is cast to MainActivity in setData and in the playback methods, so it must be
     * that activity or a ClassCastException follows.
     */
    public EpisodeRow(Context context, Podcast podcast, Episode episode, Episode selectedepisode, Season selectedseason) {
        super(context);
        this.selectedepisode = selectedepisode;
        mContext = context;
        this.episode = episode;
        this.selectedseason = selectedseason;
        this.podcast = podcast;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.episode_list_item, this);
        // setData must run before playSelectedPodcast because it assigns the loading and play
        // views that playSelectedPodcast toggles.
        setData();

        if(selectedepisode != null){
            playSelectedPodcast();
        }
    }

    /**
     * Rebinds all views for the new episode, re-runs the highlight check and replaces both click
     * listeners.
     */
    public void setEpisode(Episode episode) {
        this.episode = episode;
        setData();
    }

    /**
     * Runs on every bind, so it looks the views up again and resets visibility before choosing the
     * highlighted or plain look.
     */
    private void setData() {

        /* Episode properties, name, description, and time. */
        row = findViewById(R.id.row);
        name = findViewById(R.id.name);
        name.setText(episode.getName());
        description = findViewById(R.id.description);
        description.setText(episode.getDescription());
        time = findViewById(R.id.time);
        // The time label is always cleared here; no code in this class fills it.
        time.setText("");

        /* Loading and play/pause controller */
        loading = findViewById(R.id.loading);
        loading.setVisibility(INVISIBLE);
        play = findViewById(R.id.play_button);
        play.setVisibility(VISIBLE);

        /* Listener to trigger play/pause. */
        play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playPodcast();
            }
        });

        // Taps on the description area do the same as the play button, so the whole text block
        // toggles playback.
        ConstraintLayout descriptionctn = findViewById(R.id.content_description);
        descriptionctn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playPodcast();
            }
        });

        // Items are matched by id with equals; the null check covers the case where nothing has
        // been played yet.
        if(((MainActivity) mContext).getPlayableItemPlaying() != null &&
                ((MainActivity) this.mContext).getPlayableItemPlaying().getId().equals(getPlayableItem().getId())) {
            row.setBackgroundColor(getResources().getColor(R.color.playColor));
            name.setTextColor(getResources().getColor(R.color.colorWhite));
            description.setTextColor(getResources().getColor(R.color.colorWhite));
            time.setTextColor(getResources().getColor(R.color.colorWhite));
            // The active row first shows the spinner; the block below swaps it for a pause icon
            // when MainActivity reports the item as playing, and for a play icon when it is
            // paused with no ad to wait for.
            loading.setVisibility(VISIBLE);
            play.setVisibility(INVISIBLE);
            if(((MainActivity) this.mContext).isPlayableItemPlaying(getPlayableItem())) {
                loading.setVisibility(INVISIBLE);
                play.setVisibility(VISIBLE);
                play.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
            } else if (!((MainActivity) this.mContext).isAdPlaying()) {
                onTrackPause();
            }
        } else {
            row.setBackgroundColor(getResources().getColor(R.color.colorBlack));
            name.setTextColor(getResources().getColor(R.color.gray));
            description.setTextColor(getResources().getColor(R.color.text_gray));
            time.setTextColor(getResources().getColor(R.color.text_gray));
            loading.setVisibility(INVISIBLE);
            play.setVisibility(VISIBLE);
            play.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
        }
    }

    /**
     * PlayableView callback for when playback begins: hides the spinner and shows the pause icon
     * so a tap will pause.
     */
    @Override
    public void onTrackStart() {
        loading.setVisibility(INVISIBLE);
        play.setVisibility(VISIBLE);
        play.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
    }

    /**
     * PlayableView callback for a pause: hides the spinner and shows the play icon.
     */
    @Override
    public void onTrackPause() {
        loading.setVisibility(INVISIBLE);
        play.setVisibility(VISIBLE);
        play.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
    }

    /**
     * Matches by name rather than id and needs a current item, since getPlayableItemPlaying() is
     * dereferenced without a null check. When another item is playing, the row returns to the idle
     * play icon; otherwise nothing changes.
     */
    public void onRefreshTrack() {
        if(!((MainActivity) this.mContext).getPlayableItemPlaying().getName().equals(episode.getName())) {
            loading.setVisibility(INVISIBLE);
            play.setVisibility(VISIBLE);
            play.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
        }
    }

    /**
     * Applies only the highlight or plain look. The active row is left with its spinner until
     * onTrackStart or onTrackPause replaces it, and unlike setData there is no ad or playing
     * check.
     */
    public void onSelectTrack() {
        if(((MainActivity) this.mContext).getPlayableItemPlaying() != null &&
                ((MainActivity) this.mContext).getPlayableItemPlaying().getId().equals(episode.getId())) {
            row.setBackgroundColor(getResources().getColor(R.color.playColor));
            name.setTextColor(getResources().getColor(R.color.colorWhite));
            description.setTextColor(getResources().getColor(R.color.colorWhite));
            time.setTextColor(getResources().getColor(R.color.colorWhite));
            loading.setVisibility(VISIBLE);
            play.setVisibility(INVISIBLE);
        } else {
            row.setBackgroundColor(getResources().getColor(R.color.colorBlack));
            name.setTextColor(getResources().getColor(R.color.gray));
            description.setTextColor(getResources().getColor(R.color.text_gray));
            time.setTextColor(getResources().getColor(R.color.text_gray));
            loading.setVisibility(INVISIBLE);
            play.setVisibility(VISIBLE);
            play.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
        }
    }

    public Episode getEpisode() {
        return episode;
    }

    /*  Makes a PlayableItem object from this row's episode and its parent podcast. */
    public PlayableItem getPlayableItem() {
        PlayableItem playableItem = new PlayableItem();
        playableItem.setId(episode.getId());
        playableItem.setStreaming(false);
        playableItem.setName(episode.getName());
        playableItem.setDescription(episode.getDescription());
        playableItem.setImage(podcast.getImage());
        playableItem.setUrl(episode.getUrl());
        //Set AD Flags for the current playableItem.
        playableItem.setFlag_mid(podcast.getFlag_midInt());
        playableItem.setFlag_post(podcast.getFlag_postInt());
        playableItem.setFlag_pre(podcast.getFlag_preInt());
        playableItem.setTags(podcast.getTags());
        playableItem.setTags_mid(podcast.getTags_mid());
        playableItem.setTags_post(podcast.getTags_post());
        playableItem.setTimer_mid(podcast.getTimer_mid());
        return playableItem;
    }

    /*  Makes a PlayableItem object from the given episode and the parent podcast. */
    public PlayableItem makePlayableItem(Episode episode) {
        PlayableItem playableItem = new PlayableItem();
        playableItem.setId(episode.getId());
        playableItem.setStreaming(false);
        playableItem.setName(episode.getName());
        playableItem.setDescription(episode.getDescription());
        playableItem.setImage(podcast.getImage());
        playableItem.setUrl(episode.getUrl());
        //Set AD Flags for the current playableItem.
        playableItem.setFlag_mid(podcast.getFlag_midInt());
        playableItem.setFlag_post(podcast.getFlag_postInt());
        playableItem.setFlag_pre(podcast.getFlag_preInt());
        playableItem.setTags(podcast.getTags());
        playableItem.setTags_mid(podcast.getTags_mid());
        playableItem.setTags_post(podcast.getTags_post());
        playableItem.setTimer_mid(podcast.getTimer_mid());
        return playableItem;
    }

    /* Play pause method. Bound to play and pause buttons. */
    private void playPodcast() {
        if(!((MainActivity) this.mContext).isAdPlaying()) {
            if (((MainActivity) this.mContext).isPlayableItemPlaying(getPlayableItem())) {
                ((MainActivity) this.mContext).onTrackPause();
            } else {
                loading.setVisibility(VISIBLE);
                play.setVisibility(INVISIBLE);
                ((MainActivity) this.mContext).setPlayableItems(getPlayableItems(), "PODCAST");
                ((MainActivity) this.mContext).onTrackPlay(getPlayableItem());
                ((MainActivity) this.mContext).makePlayer();
            }
            // The "actionplayview" broadcast goes to NotificationActionService after both a pause
            // and a play, but not while an ad blocks the tap.
            Intent actionIntent = new Intent(getContext(), NotificationActionService.class).setAction("actionplayview");
            getContext().sendBroadcast(actionIntent);
        }
    }

    /* Play pause method for the episode passed in at construction. */
    private void playSelectedPodcast() {
        if(!((MainActivity) this.mContext).isAdPlaying()) {
            if (((MainActivity) this.mContext).isPlayableItemPlaying(makePlayableItem(selectedepisode))) {
                ((MainActivity) this.mContext).onTrackPause();
            } else {
                loading.setVisibility(VISIBLE);
                play.setVisibility(INVISIBLE);
                ((MainActivity) this.mContext).setPlayableItems(getCurrentPlayableItems(), "PODCAST");
                ((MainActivity) this.mContext).onTrackPlay(makePlayableItem(selectedepisode));
                ((MainActivity) this.mContext).makePlayer();
            }
            Intent actionIntent = new Intent(getContext(), NotificationActionService.class).setAction("actionplayview");
            getContext().sendBroadcast(actionIntent);
        }
    }

    /* Generates and returns a list of playableItems from the selected season. */
    private List<PlayableItem> getPlayableItems() {
        // An empty list is returned when no season matches.
        List<PlayableItem> items = new ArrayList<>();
        for(Season s : this.podcast.getEpisodes()) {
            // getSeasonSelected() is offset by one against Season numbers: a selection of 0
            // matches the season numbered 1, and 2 matches season 3.
            if(s.getSeason() == ((MainActivity) this.mContext).getSeasonSelected() + 1) {
                for(Episode ep : s.getEpisodes()) {
                    PlayableItem playableItem = new PlayableItem();
                    playableItem.setId(ep.getId());
                    playableItem.setStreaming(false);
                    playableItem.setName(ep.getName());
                    playableItem.setDescription(ep.getDescription());
                    playableItem.setImage(podcast.getImage());
                    playableItem.setUrl(ep.getUrl());
                    //Set AD Flags for the current playableItem.
                    playableItem.setFlag_mid(podcast.getFlag_midInt());
                    playableItem.setFlag_post(podcast.getFlag_postInt());
                    playableItem.setFlag_pre(podcast.getFlag_preInt());
                    playableItem.setTags(podcast.getTags());
                    playableItem.setTags_mid(podcast.getTags_mid());
                    playableItem.setTags_post(podcast.getTags_post());
                    playableItem.setTimer_mid(podcast.getTimer_mid());
                    items.add(playableItem);
                }
            }
        }
        return items;
    }

    /* Generates and returns a list of playableItems from the season passed in at construction. */
    private List<PlayableItem> getCurrentPlayableItems() {
        List<PlayableItem> items = new ArrayList<>();
        for(Season s : this.podcast.getEpisodes()) {
            // Seasons are matched by number, so selectedseason only has to carry the same number,
            // not be the same object.
            if(s.getSeason() == selectedseason.getSeason()) {
                for(Episode ep : s.getEpisodes()) {
                    PlayableItem playableItem = new PlayableItem();
                    playableItem.setId(ep.getId());
                    playableItem.setStreaming(false);
                    playableItem.setName(ep.getName());
                    playableItem.setDescription(ep.getDescription());
                    playableItem.setImage(podcast.getImage());
                    playableItem.setUrl(ep.getUrl());
                    //Set AD Flags for the current playableItem.
                    playableItem.setFlag_mid(podcast.getFlag_midInt());
                    playableItem.setFlag_post(podcast.getFlag_postInt());
                    playableItem.setFlag_pre(podcast.getFlag_preInt());
                    playableItem.setTags(podcast.getTags());
                    playableItem.setTags_mid(podcast.getTags_mid());
                    playableItem.setTags_post(podcast.getTags_post());
                    playableItem.setTimer_mid(podcast.getTimer_mid());
                    items.add(playableItem);
                }
            }
        }
        return items;
    }

}
