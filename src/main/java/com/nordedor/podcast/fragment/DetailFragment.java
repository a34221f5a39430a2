/*
 * Shows the detail screen for one playable item and mirrors the playback state kept by
 * MainActivity. onStart calls setData, which fills the title, description, image and favorite
 * icon, wires the buttons and, while playback is running, starts a one-second loop on mHandler
 * that copies the player position into the time label and bars. Broadcasts filtered on
 * "TRACKS_TRACKS" stop, restart or refresh that loop and the play icon, and each setData call made
 * from them is preceded by clearing mHandler so only one loop runs. When the item has an API URL,
 * a second loop polls it every ten seconds and rewrites the title and description. onStop
 * unregisters the receiver and clears both handlers.
 */
package com.nordedor.podcast.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailFragment extends Fragment implements PlayableView {
    private ImageView streamingDot;
    private TextView streamingTitle;
    private ConstraintLayout titleContent;
    private TextView itemTitle;
    private TextView itemDescription;
    private ImageView itemImage;
    private TextView remainingTime;
    private TextView currentTime;
    private ProgressBar loading;
    private ImageView favoriteButton;
    private ImageView play;
    private SeekBar seekBar;
    private ProgressBar progressBar;
    private ImageView backward;
    private ImageView forward;
    private Context mContext;
    private PlayableItem playableItem;
    /**
     * mHandler drives the one-second position loop; snkazuracastHandler drives the ten-second
     * polling loop and is only created in onStart when the item has a non-empty API URL.
     */
    private Handler mHandler, snkazuracastHandler;
    /**
     * True while the user drags the seek bar; the position loop then skips its updates so the
     * dragged value and label are not overwritten by the player position.
     */
    private Boolean movingSeekBar = false;
    /**
     * Current position in whole seconds, written by the position loop and the seek bar listener
     * and reset to 0 on a view refresh.
     */
    private int seconds = 0;

    /**
     * Sets the context and item straight into fields; mContext is later cast to MainActivity for
     * the favorite calls, so it must be that activity.
     */
    public static DetailFragment newInstance(Context mContext, PlayableItem playableItem) {
        DetailFragment fragment = new DetailFragment();
        fragment.mContext = mContext;
        fragment.playableItem = playableItem;
        return fragment;
    }

    public DetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MainActivity) getActivity()).hideKeyboard();

        streamingDot = view.findViewById(R.id.streaming_dot);
        streamingTitle = view.findViewById(R.id.streaming_title);
        titleContent = view.findViewById(R.id.titleContent);
        itemTitle = view.findViewById(R.id.item_title);
        itemDescription = view.findViewById(R.id.item_description);
        itemImage = view.findViewById(R.id.item_image);
        loading = view.findViewById(R.id.loading);
        favoriteButton = view.findViewById(R.id.favorite_button);
        play = view.findViewById(R.id.play);
        backward = view.findViewById(R.id.backward);
        forward = view.findViewById(R.id.forward);
        progressBar = view.findViewById(R.id.progressBar);
        seekBar = view.findViewById(R.id.seekBar);
        remainingTime = view.findViewById(R.id.remaining_time);
        currentTime = view.findViewById(R.id.current_time);

        // Only the handler is created here; all data binding waits for setData in onStart, when
        // these views already exist.
        mHandler = new Handler();
    }

    private void setData() {
        // The seek bar works in seconds: a duration of 185000 ms gives a maximum of 185.
        seekBar.setMax(Long.valueOf(((MainActivity) requireActivity()).getPlayableItemDuration()).intValue() / 1000);
        if (((MainActivity) requireActivity()).isPlaying()) {
            // Formats the duration as minutes and leftover seconds; 185000 ms gives 3 minutes and
            // 185 - 180 = 5 seconds, shown as 03:05.
            remainingTime.setText(String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(((MainActivity) requireActivity()).getPlayableItemDuration()),
                    TimeUnit.MILLISECONDS.toSeconds(((MainActivity) requireActivity()).getPlayableItemDuration()) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(((MainActivity) requireActivity()).getPlayableItemDuration()))));

            // setData is called from onStart or the receiver, both on the main thread, so the
            // runnable runs at once and then reschedules itself on mHandler every second until
            // mHandler is cleared; each setData call while playing starts another such loop.
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skipped during a drag or while an ad plays, but the loop still reschedules
                    // itself below.
                    if (!movingSeekBar && !((MainActivity) requireActivity()).isAdPlaying()) {
                        currentTime.setText(String.format("%02d:%02d",
                                TimeUnit.MILLISECONDS.toMinutes(((MainActivity) requireActivity()).getPlayingCurrentPosition()),
                                TimeUnit.MILLISECONDS.toSeconds(((MainActivity) requireActivity()).getPlayingCurrentPosition()) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(((MainActivity) requireActivity())
                                                .getPlayingCurrentPosition()))));

                        // Position in whole seconds, shown by both bars.
                        seconds = Long.valueOf((((MainActivity) requireActivity()).getPlayingCurrentPosition() / 1000)).intValue();
                        progressBar.post(() -> {
                            progressBar.setProgress(seconds);
                        });
                        seekBar.post(() -> {
                            seekBar.setProgress(seconds);
                        });
                    }
                    mHandler.postDelayed(this, 1000);
                }
            });
        } else {
            // With nothing playing, both labels show placeholders, the bars are reset to zero and
            // no loop is started.
            remainingTime.setText("-:--");
            currentTime.setText("-:--");
            progressBar.post(() -> {
                progressBar.setProgress(0);
            });
            seekBar.post(() -> {
                seekBar.setProgress(0);
            });
        }

        // Streaming items show the live marker and a plain progress bar instead of the seekable
        // bar and remaining time, so they cannot be scrubbed.
        if (playableItem.getStreaming()) {
            streamingTitle.setVisibility(View.VISIBLE);
            streamingDot.setVisibility(View.VISIBLE);
            remainingTime.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.GONE);
        } else {
            remainingTime.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            seekBar.setVisibility(View.VISIBLE);
        }

        titleContent.setOnClickListener(view -> {
            ((MainActivity) requireActivity()).closeDetail();
        });

        itemTitle.setText(playableItem.getName());
        itemDescription.setText(playableItem.getDescription());
        Glide.with(requireActivity())
                .load(playableItem.getImage())
                .placeholder(R.drawable.default_image)
                .apply(new RequestOptions().fitCenter())
                .into(itemImage);

        // The favorite icon is chosen from MainActivity's stored favorites each time setData runs.
        if (((MainActivity) mContext).isFavoriteItem(playableItem))
            favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite));
        else
            favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorites_empty));

        // Toggles between saving and removing based on the current stored state, so repeated taps
        // alternate; the icon and toast follow the new state.
        favoriteButton.setOnClickListener(view -> {

            if (((MainActivity) mContext).isFavoriteItem(playableItem)) {
                ((MainActivity) mContext).deleteFavoriteItem(playableItem);
                favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorites_empty));
                Toast.makeText(getContext(), "Item removed from favorites.", Toast.LENGTH_SHORT).show();
            } else {
                ((MainActivity) mContext).saveFavoriteItem(playableItem);
                favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite));
                Toast.makeText(getContext(), "Item added to favorites.", Toast.LENGTH_SHORT).show();
            }

            // Send back to the player the status of the new favorite item
            Intent intent = new Intent(getActivity(), NotificationActionService.class).setAction("actionfavorite");
            requireActivity().sendBroadcast(intent);
        });

        // Ignored while an ad plays. A seekable item that is not the one playing is resumed from
        // the player's current position, while a streaming item is started with onTrackPlay; in
        // both cases the button is hidden behind the loading spinner until onTrackStart or
        // onTrackPause shows it again.
        play.setOnClickListener(view -> {
            if (!playableItem.getStreaming()) {
                if (!((MainActivity) requireActivity()).isAdPlaying()) {
                    if (!((MainActivity) requireActivity()).isPlayableItemPlaying(playableItem)) {
                        loading.setVisibility(View.VISIBLE);
                        play.setVisibility(View.INVISIBLE);
                        ((MainActivity) requireActivity()).onTrackResume(playableItem,
                                ((MainActivity) requireActivity()).getPlayingCurrentPosition());
                    } else {
                        ((MainActivity) requireActivity()).onTrackPause();
                    }
                }
            } else {
                if (!((MainActivity) requireActivity()).isAdPlaying()) {
                    if (((MainActivity) getActivity()).isPlayableItemPlaying(playableItem)) {
                        ((MainActivity) getActivity()).onTrackPause();
                    } else {
                        loading.setVisibility(View.VISIBLE);
                        play.setVisibility(View.INVISIBLE);
                        ((MainActivity) getActivity()).onTrackPlay(playableItem);
                    }
                }
            }
        });

        // Only the pause case is set here; otherwise the icon stays as it is until onTrackStart or
        // onTrackPause changes it.
        if (((MainActivity) requireActivity()).isPlayableItemPlaying(playableItem))
            play.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));

        backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) requireActivity()).onTrackPrevious();
            }
        });

        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) requireActivity()).onTrackNext();
            }
        });

        // Every touch event, not only the release, cancels the pending delayed action through
        // cancelPostdelayed and copies the bar's progress into seconds and the label; returning
        // false lets the SeekBar still handle the drag itself.
        seekBar.setOnTouchListener((v, event) -> {

            // Returning true consumes the touch, so the bar cannot be moved while an ad plays.
            if (((MainActivity) getActivity()).isAdPlaying()) {
                return true;
            }

            ((MainActivity) getActivity()).cancelPostdelayed();
            movingSeekBar = true;
            seconds = seekBar.getProgress();
            // Label for a progress of 125 s: 125000 ms is 2 minutes, and 125000 - 120000 ms leaves
            // 5 seconds, giving 02:05.
            currentTime.setText(String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(seconds * 1000L),
                    TimeUnit.MILLISECONDS.toSeconds(seconds * 1000L -
                            TimeUnit.MINUTES.toMillis(TimeUnit.MILLISECONDS.toMinutes(seconds * 1000L)))));

            // On release the drag flag is cleared so the position loop resumes updating, and the
            // player seeks to the chosen second.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                movingSeekBar = false;
                // Progress beyond the duration in seconds is clamped: with a duration of 185000
                // ms, a progress of 200 seeks to 184000 ms, one second before the end.
                if (seekBar.getProgress() > Long.valueOf(((MainActivity) getActivity()).getPlayableItemDuration()).intValue() / 1000) {
                    ((MainActivity) getActivity()).seekTo(((MainActivity) getActivity()).getPlayableItemDuration() - 1000L);
                } else {
                    ((MainActivity) getActivity()).seekTo(seekBar.getProgress() * 1000L);
                    // When the item's flag_mid is set, the delayed action cancelled at touch start
                    // is scheduled again with timer_mid seconds converted to milliseconds; the
                    // clamped branch above does not reschedule it.
                    if (playableItem.getFlag_mid()) {
                        ((MainActivity) getActivity()).executePostdelayed(playableItem.getTimer_mid() * 1000L);
                    }
                }
            }

            return false;
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // setData runs on each start, so returning to the fragment rebinds the views and restarts
        // the position loop that onStop cleared.
        setData();
        // Registered on every start and removed in onStop, so the receiver only reacts while the
        // fragment is started.
        requireActivity().registerReceiver(broadcastReceiver, new IntentFilter("TRACKS_TRACKS"));
        if (playableItem.getApyUrl() != null && !playableItem.getApyUrl().isEmpty()) {
            snkazuracastHandler = new Handler();
            // Polls the now-playing data at once and then every ten seconds until onStop clears
            // snkazuracastHandler.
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
        // snkazuracastHandler is null for items without an API URL; the exception raised on its
        // line is swallowed by the empty catch after the receiver and mHandler have already been
        // cleaned up.
        try {
            super.onStop();
            requireActivity().unregisterReceiver(broadcastReceiver);
            mHandler.removeCallbacksAndMessages(null);
            snkazuracastHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
        }
    }

    /**
     * Also reached from the actionstartview broadcast; hides the spinner that the play button
     * showed and switches to the pause icon.
     */
    @Override
    public void onTrackStart() {
        loading.setVisibility(View.INVISIBLE);
        play.setVisibility(View.VISIBLE);
        play.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
    }

    @Override
    public void onTrackPause() {
        loading.setVisibility(View.INVISIBLE);
        play.setVisibility(View.VISIBLE);
        play.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
    }

    /**
     * Dispatches on the actionname extra of the player's broadcasts; unknown names match no case
     * and do nothing.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A "TRACKS_TRACKS" broadcast without an "actionname" extra is ignored.
            String actionName = intent.getStringExtra("actionname");
            if (actionName == null) return;
            switch (actionName) {
                // Stops the position loop, so the labels and bars stay at the paused position.
                case "actionpause":
                    mHandler.removeCallbacksAndMessages(null);
                    break;
                case "actionrefreshview":
                    // The item is replaced by whatever MainActivity now reports as playing, and
                    // the old loop is stopped before setData so only one loop runs.
                    playableItem = ((MainActivity) requireActivity()).getPlayableItemPlaying();
                    mHandler.removeCallbacksAndMessages(null);
                    seconds = 0;
                    setData();
                    break;
                case "playerready":
                    // The duration is read again once the player reports it is ready; setData then
                    // repeats this when playback is running.
                    remainingTime.setText(String.format("%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(((MainActivity) requireActivity()).getPlayableItemDuration()),
                            TimeUnit.MILLISECONDS.toSeconds(((MainActivity) requireActivity()).getPlayableItemDuration()) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(((MainActivity) requireActivity()).getPlayableItemDuration()))));

                    // The running tick loop is stopped first, as on refresh, so only one runs.
                    mHandler.removeCallbacksAndMessages(null);
                    setData();
                    break;
                case "actionstartview":
                    // Syncs the play button to whether this item is the one playing.
                    if (((MainActivity) requireActivity()).isPlayableItemPlaying(playableItem))
                        onTrackStart();
                    else
                        onTrackPause();
            }
        }
    };

    /**
     * Fetches the now-playing data for the item's API URL asynchronously; a body with now-playing
     * data sets the title to its playlist and the description to "artist - title".
     */
    private void getSnkazuracast() {
        try {
            ((SnkazuracastService) ServiceFactorySnkazuracast.SNKAZURACAST_SERVICE.create()).getCast(playableItem.getApyUrl()).enqueue(
                    new Callback<Snkazuracast>() {
                        @Override
                        public void onResponse(@NonNull Call<Snkazuracast> call, @NonNull Response<Snkazuracast> response) {
                            // Any exception while reading the response, for example when the song
                            // is null, is ignored and the views keep their text.
                            try {
                                if (response.body() != null && response.body().getNow_playing() != null) {
                                    itemTitle.setText(response.body().getNow_playing().getPlaylist());
                                    itemDescription.setText(response.body().getNow_playing().getSong().getArtist()
                                            + " - " + response.body().getNow_playing().getSong().getTitle());

                                    // The values are also written into playableItem, so a later
                                    // setData shows them instead of the item's original name and
                                    // description.
                                    playableItem.setName(response.body().getNow_playing().getPlaylist());
                                    playableItem.setDescription(response.body().getNow_playing().getSong().getArtist()
                                            + " - " + response.body().getNow_playing().getSong().getTitle());
                                }
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<Snkazuracast> call, @NonNull Throwable e) {
                            e.getMessage();
                        }
                    }
            );
        } catch (Exception e) {

        }
    }

}
