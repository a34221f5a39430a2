/*
 * Shows one station of a radio as a list row, with its image, name and description, a favorite
 * toggle and a play/pause button. All playback and favorite state lives in the hosting
 * MainActivity, which the context must be. The constructor inflates the layout, binds the station
 * through setSong and can start a given item. A play request fills the activity's queue with items
 * built from every station of the radio, then broadcasts to NotificationActionService. The
 * activity's later callbacks (onTrackStart, onTrackPause, onRefreshTrack, onSelectTrack) set the
 * spinner, button icon and background to match its current item.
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
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nordedor.podcast.MainActivity;
import com.nordedor.podcast.R;
import com.nordedor.podcast.domain.PlayableItem;
import com.nordedor.podcast.domain.Radio;
import com.nordedor.podcast.domain.Station;
import com.nordedor.podcast.service.player.NotificationActionService;
import com.nordedor.podcast.util.PlayableView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SongListRow extends RelativeLayout implements PlayableView {
    /**
     * Station bound by the last setSong call; the callbacks compare its id or name with the
     * activity's current item.
     */
    private Station song;
    private Context mContext;
    private ConstraintLayout row;
    /**
     * Radio that owns the station; it supplies the flags, tags and mid timer copied into every
     * PlayableItem and the full station list for the queue.
     */
    private Radio radio;
    private ImageView play;
    private ImageView favoriteButton;
    private ProgressBar loading;
    /**
     * The context is cast to MainActivity everywhere, so any other context fails with a
     * ClassCastException. setSong must run before playStartSong because it assigns the loading and
     * play views that playStartSong uses. The start item is only started when the activity does
     * not already report it playing, because playStartSong would otherwise pause it.
     */
    public SongListRow(Context context, Radio radio, Station station, PlayableItem playStartSong) {
        super(context);
        this.radio = radio;
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.radio_song_list_row, this);
        setSong(station);
        if (playStartSong != null)
        {
            if(!((MainActivity) mContext).isPlayableItemPlaying(playStartSong)) {
                playStartSong(playStartSong);
            }
        }
    }
    /**
     * Looks up every view again and re-attaches listeners on each call; the listeners capture the
     * station argument, not the song field. The favorite icon, background colour and button state
     * are all read from the activity at bind time.
     */
    public void setSong(Station station) {
        song = station;
            row = findViewById(R.id.row);
            CircleImageView radioImage = findViewById(R.id.radio_image);
            RequestOptions options = new RequestOptions().fitCenter();
            Glide.with(mContext).load(station.getImage()).placeholder(R.drawable.ic_default_song).apply(options).into(radioImage);
            TextView radioName = findViewById(R.id.radio_name);
            radioName.setText(station.getName());
            TextView radioDesc = findViewById(R.id.radio_description);
            radioDesc.setText(station.getDescription());
            ConstraintLayout rowContent = findViewById(R.id.text_content);
            rowContent.setOnClickListener(new  OnClickListener(){
                public void onClick(View v) {
                    playSong();

                }
            });
            favoriteButton = findViewById(R.id.favorite_button);
            if(((MainActivity)mContext).isFavoriteRadio(station))
            {
                favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite));
            }
            else
            {
                favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorites_empty));
            }
            favoriteButton.setOnClickListener(new  OnClickListener(){
                public void onClick(View v) {
                        // The favorite state is read again at click time, so repeated taps
                        // alternate between delete and save even if the favorite was changed
                        // elsewhere.
                        if(((MainActivity)mContext).isFavoriteRadio(station))
                        {
                            //daca e la favorite il inlatur
                            ((MainActivity)mContext).deleteFavoriteRadio(station);
                            favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorites_empty));
                            Toast.makeText(mContext,"Item removed from favorites.", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            //daca nu e la favorite il adaug
                            ((MainActivity)mContext).saveFavoriteRadio(station);
                            favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite));
                            Toast.makeText(mContext,"Item added to favorites.", Toast.LENGTH_SHORT).show();
                        }
                }
            });
            loading = findViewById(R.id.loading);
            play = findViewById(R.id.play_button);
            play.setOnClickListener(new  OnClickListener(){
                public void onClick(View v) {
                    playSong();
                }
            });
            // The null check keeps the id comparison from running when the activity has no current
            // item; then the row stays black.
            if(((MainActivity)mContext).getPlayableItemPlaying()!=null && ((MainActivity)mContext).getPlayableItemPlaying().getId().equals(station.getId())){
                row.setBackgroundColor(getResources().getColor(R.color.playColor));
            }
            else
            {
                row.setBackgroundColor(getResources().getColor(R.color.colorBlack));
            }
            // While an ad plays, only the row of the current item changes, switching to the
            // spinner. Other rows keep whatever visibility and icon they had before.
            if(!((MainActivity)mContext).isAdPlaying())
            {
                    loading.setVisibility(INVISIBLE);
                    play.setVisibility(VISIBLE);
                    if(((MainActivity)mContext).isPlayableItemPlaying(getPlayableItem()))
                    {
                        play.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                    }
                    else
                    {
                        play.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
                    }
            }
            else
            {
                    if(((MainActivity)mContext).getPlayableItemPlaying() != null && ((MainActivity)mContext).getPlayableItemPlaying().getId().equals(station.getId())){
                        loading.setVisibility(VISIBLE);
                        play.setVisibility(INVISIBLE);

                    }
            }
    }
    /**
     * Toggles playback for this row's station and does nothing while an ad is playing. The pause
     * branch does not show the spinner; onTrackPause later restores the icon.
     */
    private void playSong()
    {
        if(!((MainActivity)mContext).isAdPlaying()) {
            if(((MainActivity)mContext).isPlayableItemPlaying(getPlayableItem())) {
                //LOGICA pentru pause
                ((MainActivity)mContext).onTrackPause();
            }
            else
            {

                // The spinner stays up until the activity calls onTrackStart or onTrackPause on
                // this view.
                loading.setVisibility(VISIBLE);
                play.setVisibility(INVISIBLE);
                //LOGICA play
                ((MainActivity)mContext).setPlayableItems(getPlayableItems(), "RADIO");
                ((MainActivity)mContext).onTrackPlay(getPlayableItem());
                ((MainActivity)mContext).makePlayer();
            }

            //refresh notification bar
            Intent notificationStart = new Intent(getContext(), NotificationActionService.class).setAction("actionplayview");
            // Sent after both the pause and the play branch so the notification reflects the new
            // state; it is skipped entirely while an ad is playing.
            getContext().sendBroadcast(notificationStart);
        }
    }
    /**
     * Same flow as playSong, but for the supplied item, which need not be this row's station. The
     * queue is still built from this row's radio.
     */
    private void playStartSong(PlayableItem playableItem)
    {
        if(!((MainActivity)mContext).isAdPlaying()) {
            if(((MainActivity)mContext).isPlayableItemPlaying(playableItem)) {
                //LOGICA pentru pause
                ((MainActivity)mContext).onTrackPause();
            }
            else
            {

                loading.setVisibility(VISIBLE);
                play.setVisibility(INVISIBLE);
                //LOGICA play
                ((MainActivity)mContext).setPlayableItems(getPlayableItems(), "RADIO");
                ((MainActivity)mContext).onTrackPlay(playableItem);
                ((MainActivity)mContext).makePlayer();
            }

            //refresh notification bar
            Intent notificationStart = new Intent(getContext(), NotificationActionService.class).setAction("actionplayview");
            getContext().sendBroadcast(notificationStart);
        }
    }
    /**
     * Highlights this row and shows the pause icon without checking the current item's id, so it
     * belongs only on the row whose track started.
     */
    @Override
    public void onTrackStart()
    {
        loading.setVisibility(INVISIBLE);
        play.setVisibility(VISIBLE);
        play.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
        row.setBackgroundColor(getResources().getColor(R.color.playColor));
    }
    @Override
    public void onTrackPause()
    {
        loading.setVisibility(INVISIBLE);
        play.setVisibility(VISIBLE);
        play.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
        // After a pause the row stays highlighted when its station is still the current item. For
        // example, pausing the current station keeps playColor with a play icon, while any other
        // row turns black.
        if(((MainActivity)mContext).getPlayableItemPlaying()!=null && ((MainActivity)mContext).getPlayableItemPlaying().getId().equals(song.getId())){
                row.setBackgroundColor(getResources().getColor(R.color.playColor));
        }
        else
        {
            row.setBackgroundColor(getResources().getColor(R.color.colorBlack));
        }
    }
    public void onRefreshTrack()
    {
        // Expects the activity to have a current item, since getName is called with no null check.
        // The match is by name, not id, and only non-matching rows are reset to the play icon.
        if(!((MainActivity)mContext).getPlayableItemPlaying().getName().equals(song.getName())) {
            loading.setVisibility(INVISIBLE);
            play.setVisibility(VISIBLE);
            play.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
        }
    }

    /**
     * Shows the spinner on the row of the selected current item while it loads, and resets every
     * other row to black with a play icon.
     */
    public void onSelectTrack() {
        if(((MainActivity)mContext).getPlayableItemPlaying()!=null && ((MainActivity)mContext).getPlayableItemPlaying().getId().equals(song.getId())){
            row.setBackgroundColor(getResources().getColor(R.color.playColor));
            loading.setVisibility(VISIBLE);
            play.setVisibility(INVISIBLE);

        }
        else
        {
            row.setBackgroundColor(getResources().getColor(R.color.colorBlack));
            loading.setVisibility(INVISIBLE);
            play.setVisibility(VISIBLE);
            play.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
        }
    }


    public Station getSong() {
        return song;
    }
    /**
     * Builds a new item on each call. It is always marked as streaming and mixes station fields
     * (id, name, description, image, url, api url) with radio-wide ad flags, tags and mid timer.
     */
    public PlayableItem getPlayableItem()
    {
        PlayableItem playableItem = new PlayableItem();
        playableItem.setId(song.getId());
        playableItem.setName(song.getName());
        playableItem.setStreaming(true);
        playableItem.setDescription(song.getDescription());
        playableItem.setImage(song.getImage());
        playableItem.setUrl(song.getUrl());
        playableItem.setFlag_name(radio.getFlag_name());
        playableItem.setFlag_mid(radio.getFlag_midInt());
        playableItem.setFlag_post(radio.getFlag_postInt());
        playableItem.setFlag_pre(radio.getFlag_preInt());
        playableItem.setTags(radio.getTags());
        playableItem.setTags_mid(radio.getTags_mid());
        playableItem.setTags_post(radio.getTags_post());
        playableItem.setTimer_mid(radio.getTimer_mid());
        playableItem.setApyUrl(song.getApi_url());
        return playableItem;
    }
    /**
     * Produces one item per station, in the radio's station order, with the same field mapping as
     * getPlayableItem, so a change to one mapping must be repeated in the other. The loop variable
     * shadows the song field.
     */
    private List<PlayableItem> getPlayableItems()
    {
        List<PlayableItem> playableItems = new ArrayList<>();
        for (Station song:radio.getStations()) {
            PlayableItem playableItem = new PlayableItem();
            playableItem.setId(song.getId());
            playableItem.setName(song.getName());
            playableItem.setStreaming(true);
            playableItem.setDescription(song.getDescription());
            playableItem.setImage(song.getImage());
            playableItem.setUrl(song.getUrl());
            playableItem.setFlag_name(radio.getFlag_name());
            playableItem.setFlag_mid(radio.getFlag_midInt());
            playableItem.setFlag_post(radio.getFlag_postInt());
            playableItem.setFlag_pre(radio.getFlag_preInt());
            playableItem.setTags(radio.getTags());
            playableItem.setTags_mid(radio.getTags_mid());
            playableItem.setTags_post(radio.getTags_post());
            playableItem.setTimer_mid(radio.getTimer_mid());
            playableItem.setApyUrl(song.getApi_url());
            playableItems.add(playableItem);
        }
        return playableItems;
    }
}
