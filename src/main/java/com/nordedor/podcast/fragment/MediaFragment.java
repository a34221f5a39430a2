/*
 * Shows one playable item (image, name, description) with play/pause, previous and next controls,
 * and keeps that view in step with playback. Button taps go to MainActivity unless an ad is
 * playing. State changes come back as "TRACKS_TRACKS" broadcasts, which the receiver maps to
 * onTrackStart or onTrackPause. onStart registers that receiver, starts a once-per-second progress
 * ticker and, when the item has an API URL, polls a now-playing endpoint every 10 seconds; onStop
 * unregisters the receiver and clears both handlers. The poll writes the current playlist and song
 * into both the views and the item.
 */
package com.nordedor.podcast.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nordedor.podcast.MainActivity;
import com.nordedor.podcast.R;
import com.nordedor.podcast.domain.PlayableItem;
import com.nordedor.podcast.domain.Snkazuracast;
import com.nordedor.podcast.service.ServiceFactorySnkazuracast;
import com.nordedor.podcast.service.SnkazuracastService;
import com.nordedor.podcast.service.player.NotificationActionService;
import com.nordedor.podcast.util.PlayableView;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MediaFragment extends Fragment implements PlayableView {

    /**
     * Set by newInstance and replaced on an "actionrefreshview" broadcast. onViewCreated and
     * onStart read it without a null check, so instances need to come from newInstance.
     */
    private PlayableItem playableItem;

    private CircleImageView radioImage;
    private TextView radioName;
    private TextView radioDescription;
    private ProgressBar progressBar;
    private ProgressBar loading;
    private ImageView play;

    private Handler mHandler;
    private int seconds = 0;

    /**
     * Created only in onStart when the item has a non-empty API URL, so it stays null for items
     * without one.
     */
    private Handler snkazuracastHandler;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment MediaFragment.
     */
    public static MediaFragment newInstance(PlayableItem playableItem) {
        MediaFragment fragment = new MediaFragment();
        // The item is kept in a field rather than in the arguments Bundle, so a fragment that the
        // system recreates by itself has no item.
        fragment.playableItem = playableItem;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_media, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any exception in this block is swallowed and setup stops at that step, so views and
        // listeners after the failing step stay unset.
        try{
            radioImage = view.findViewById(R.id.radio_image);
            Glide.with(getActivity()).load(playableItem.getImage()).placeholder(R.drawable.default_image).apply(new RequestOptions().fitCenter()).into(radioImage);

            radioName =  view.findViewById(R.id.radio_name);
            radioName.setText(playableItem.getName());

            radioDescription =  view.findViewById(R.id.radio_description);
            radioDescription.setText(playableItem.getDescription());
            // A TextView runs a marquee only while selected, so this lets a long description
            // scroll when the layout enables marquee ellipsizing.
            radioDescription.setSelected(true);

            progressBar =  view.findViewById(R.id.progressBar);
            loading =  view.findViewById(R.id.loading);

            ConstraintLayout detailContent = view.findViewById(R.id.detail_content);
            detailContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity)getActivity()).openDetail();
                }
            });

            play = view.findViewById(R.id.play_button);
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while an ad plays. If this item is already playing, the tap
                    // pauses it. Otherwise the spinner replaces the button until onTrackStart or
                    // onTrackPause swaps them back.
                    if (!((MainActivity)getActivity()).isAdPlaying()){
                        if (((MainActivity)getActivity()).isPlayableItemPlaying(playableItem)){
                            ((MainActivity)getActivity()).onTrackPause();
                        }else{
                            loading.setVisibility(View.VISIBLE);
                            play.setVisibility(View.INVISIBLE);
                            ((MainActivity)getActivity()).onTrackPlay(playableItem);
                        }
                    }
                }
            });

            ImageView back = view.findViewById(R.id.back_button);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same ad guard and spinner swap as play. After MainActivity moves to
                    // the previous track, an "actionplayview" broadcast to
                    // NotificationActionService updates the notification.
                    if (!((MainActivity)getActivity()).isAdPlaying()){
                        loading.setVisibility(View.VISIBLE);
                        play.setVisibility(View.INVISIBLE);

                        ((MainActivity)getActivity()).onTrackPrevious();

                        //Actualiza la notificacion
                        Intent intent = new Intent(getContext(), NotificationActionService.class).setAction("actionplayview");
                        getContext().sendBroadcast(intent);
                    }
                }
            });

            ImageView forward = view.findViewById(R.id.forward_button);
            forward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirrors the back button, for the next track.
                    if (!((MainActivity)getActivity()).isAdPlaying()){
                        loading.setVisibility(View.VISIBLE);
                        play.setVisibility(View.INVISIBLE);

                        ((MainActivity)getActivity()).onTrackNext();

                        //Actualiza la notificacion
                        Intent intent = new Intent(getContext(), NotificationActionService.class).setAction("actionplayview");
                        getContext().sendBroadcast(intent);
                    }
                }
            });
        }catch (Exception e){
            //Do nothing
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    /* Handle audio events                                                                        */
    /* ------------------------------------------------------------------------------------------ */

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Only two actions change the view; any other "actionname" falls through the switch and is
        // ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without an "actionname" extra is ignored.
            String actionName = intent.getStringExtra("actionname");
            if (actionName == null) return;
            switch (actionName) {
                case "actionrefreshview":
                    // The item becomes whatever MainActivity is playing now, so after a track
                    // change the view shows the new track's name, description and image.
                    playableItem = ((MainActivity)getActivity()).getPlayableItemPlaying();
                    onTrackStart();
                    break;
                case "actionstartview":
                    // Another item playing counts as paused here; only this fragment's own item
                    // shows the pause icon.
                    if (((MainActivity)getActivity()).isPlayableItemPlaying(playableItem)){
                        onTrackStart();
                    }else{
                        onTrackPause();
                    }
                    break;
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        //Registra el listener de la pista.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("TRACKS_TRACKS"));

        //Secons count
        mHandler = new Handler();
        // Ticks once per second, raising the progress bar by 1. seconds is never reset, so progress
        // keeps counting across stop and start.
        getActivity().runOnUiThread(new Runnable() {
            // onStart runs on the main thread, so runOnUiThread runs this at once. Each run then
            // schedules the next one on mHandler one second later.
            @Override
            public void run() {
                progressBar.setProgress(seconds++);
                mHandler.postDelayed(this, 1000);
            }
        });

        // The first request is sent immediately, then every 10000 ms until onStop clears the
        // handler.
        if (playableItem.getApyUrl()!=null && !playableItem.getApyUrl().isEmpty()) {
            snkazuracastHandler = new Handler();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getSnkazuracast();
                    snkazuracastHandler.postDelayed(this, 10000);
                }
            });
        }
    }

    @Override
    public void onStop() {
        try {
            // Everything sits in one try, so if unregistering fails, the handler removals below
            // are skipped.
            super.onStop();
            //Desregistra el listener de la pista.
            getActivity().unregisterReceiver(broadcastReceiver);

            mHandler.removeCallbacksAndMessages(null);
            // For items without an API URL this handler is null and the call throws into the
            // catch. Because it comes last, it cannot stop mHandler from being cleared.
            snkazuracastHandler.removeCallbacksAndMessages(null);
        }catch (Exception e){
            //Do nothing
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    /* Utils                                                                                      */
    /* ------------------------------------------------------------------------------------------ */

    private void getSnkazuracast(){
        // Each call builds a service and sends one request for the item's API URL; the response
        // changes the view only when now_playing is present.
        try{
            SnkazuracastService service = ServiceFactorySnkazuracast.SNKAZURACAST_SERVICE.create();
            Call<Snkazuracast> call = service.getCast(playableItem.getApyUrl());

            call.enqueue(new Callback<Snkazuracast>() {
                @Override
                public void onResponse(Call<Snkazuracast> call, Response<Snkazuracast> response) {
                    try{
                        if (response.body()!=null && response.body().getNow_playing()!=null){
                            // If song is null, the next line throws into the catch after radioName
                            // is already set, and the item is left unchanged.
                            radioName.setText(response.body().getNow_playing().getPlaylist());
                            // The description is "artist - title"; for example, artist "A" and
                            // title "B" give "A - B".
                            radioDescription.setText(response.body().getNow_playing().getSong().getArtist()+" - "+response.body().getNow_playing().getSong().getTitle());
                            // Storing the values in the item keeps them when onTrackStart later
                            // redraws from it.
                            playableItem.setName(response.body().getNow_playing().getPlaylist());
                            playableItem.setDescription(response.body().getNow_playing().getSong().getArtist()+" - "+response.body().getNow_playing().getSong().getTitle());
                        }
                    }catch (Exception e) {
                        //Do nothing
                    }
                }

                @Override
                public void onFailure(Call<Snkazuracast> call, Throwable t) {
                    // A failed request changes nothing; the next scheduled poll tries again.
                    t.getMessage();
                    //Do nothing
                }
            });
        }catch (Exception e) {
            //Do nothing
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    /* Implements PlayableView                                                                    */
    /* ------------------------------------------------------------------------------------------ */

    @Override
    public void onTrackStart() {
        // Restores the button that a tap hid, redraws the item, and shows the pause icon because
        // the item is playing.
        loading.setVisibility(View.INVISIBLE);
        play.setVisibility(View.VISIBLE);

        //Actualiza la vista con la informacion del track.
        radioName.setText(playableItem.getName());
        radioDescription.setText(playableItem.getDescription());
        Glide.with(getActivity()).load(playableItem.getImage()).placeholder(R.drawable.default_image).apply(new RequestOptions().fitCenter()).into(radioImage);

        play.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
    }

    @Override
    public void onTrackPause() {
        // Restores the button and shows the play icon, so the next tap starts playback.
        loading.setVisibility(View.INVISIBLE);
        play.setVisibility(View.VISIBLE);

        play.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
    }
}
