/*
 * Shows one podcast's episodes for the season held in the activity's shared 0-based index, with
 * the cover, name, episode count, a favorite toggle and a season picker. newInstance points that
 * index at the given season, or keeps the current index and clamps it when no season is given, and
 * only then builds the episode adapter from the season at that index. onViewCreated repeats the
 * season selection, binds the views and registers this fragment with the activity for season
 * choices, which arrive through selectSeason. selectSeason clears the stored season, so later view
 * rebuilds keep the user's choice. While the fragment is resumed, a receiver on "TRACKS_TRACKS"
 * updates the episode rows on screen and the favorite icon.
 */
package com.nordedor.podcast.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nordedor.podcast.MainActivity;
import com.nordedor.podcast.R;
import com.nordedor.podcast.adapter.PodcastEpisodeAdapter;
import com.nordedor.podcast.domain.Episode;
import com.nordedor.podcast.domain.Podcast;
import com.nordedor.podcast.domain.Radio;
import com.nordedor.podcast.domain.Season;
import com.nordedor.podcast.view.EpisodeRow;

import java.util.ArrayList;
import java.util.List;

public class PodcastEpisodesFragment extends Fragment {

    /**
     * These fields are set only in newInstance, and the lifecycle methods and the receiver read
     * them, so the fragment has to be created through newInstance.
     */
    private MainActivity mainActivity;
    private Podcast podcast;
    private Season selectedseason;
    private Episode selectedepisode;
    private ImageView favoriteButton;
    private ImageView favoriteEnableButton;
    private PodcastEpisodeAdapter podcastEpisodeAdapter;
    private ListView listView;
    private TextView seasonsNumber;




    private List<Radio> filteredRadios = new ArrayList<>();

    public PodcastEpisodesFragment() {
        // Required empty public constructor
    }

    /**
     * selectedseason and selectedepisode may be null. The podcast needs at least one season,
     * because the clamp in the null path uses size() - 1 as its upper bound.
     */
    public static PodcastEpisodesFragment newInstance(MainActivity mainActivity,Podcast podcast, Season selectedseason, Episode selectedepisode) {
        PodcastEpisodesFragment fragment = new PodcastEpisodesFragment();

        fragment.mainActivity = mainActivity;
        fragment.podcast = podcast;
        fragment.selectedepisode = selectedepisode;
        fragment.selectedseason = selectedseason;

        // With a season given, the activity is told to select it; with null, the activity's
        // current 0-based index is reused, or this podcast's last season when it has fewer.
        if (selectedseason != null){
            mainActivity.setSeasonSelected(podcast, selectedseason);
        } else {
            // Example: the activity's index is 3, left over from a podcast with five seasons, and
            // this podcast has two, so min(3, 1) = 1 selects the second season. An index of 0
            // always selects the first season.
            mainActivity.setSeasonSelected(podcast, podcast.getEpisodes().get(Math.min(mainActivity.getSeasonSelected(), podcast.getEpisodes().size() - 1)));
        }

        // The adapter reads the episodes at the activity's index as it stands after
        // setSeasonSelected, so that call must come first.
        fragment.podcastEpisodeAdapter = new PodcastEpisodeAdapter(mainActivity, podcast, podcast.getEpisodes().get(mainActivity.getSeasonSelected()).getEpisodes(), selectedepisode, selectedseason);
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_episodes_podcast, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs on every view creation, including a return from the back stack. A season passed in
        // is selected again until selectSeason clears it. Otherwise the activity's current index
        // is applied as it stands, without the clamp used in newInstance.
        if (selectedseason != null){
            ((MainActivity)getActivity()).setSeasonSelected(podcast, selectedseason);
        } else {
            Log.d("sg2", String.valueOf(((MainActivity) getActivity()).getSeasonSelected()));
            ((MainActivity)getActivity()).setSeasonSelected(podcast, podcast.getEpisodes().get(((MainActivity)getActivity()).getSeasonSelected()));
        }

        ImageView imagePodcast = view.findViewById(R.id.image_podcast);
        // Glide shows the placeholder until the cover image loads, then center-crops the image
        // into the header.
        Glide.with(getContext())
                .load(podcast.getImage())
                .placeholder(R.drawable.ic_default_podcast_detail)
                .apply(new RequestOptions().centerCrop())
                .into(imagePodcast);

        ImageView backButton = view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the latest back-stack entry, which returns to the screen that added this
                // fragment.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // The back button is hidden only when the activity's content holds exactly one podcast.
        if (((MainActivity)getActivity()).getAudioContent().getResources().getPodcasts().size() == 1) {
            backButton.setVisibility(View.GONE);
        }

        TextView podcastName = view.findViewById(R.id.podcast_name);
        podcastName.setText(podcast.getName());

        TextView podcastEpisodes = view.findViewById(R.id.podcast_episodes);
        // The count comes from the podcast as a whole, so it does not change when a different
        // season is selected.
        podcastEpisodes.setText(podcast.getEpisodesCount() + " Episodes");

        listView = view.findViewById(R.id.episodes);
        listView.setAdapter(podcastEpisodeAdapter);

        favoriteEnableButton = view.findViewById(R.id.favorite_enable_button);
        // The starting icon follows the activity's favorite state, and the actionfavorite
        // broadcast case updates it again later.
        if (mainActivity.isFavoritePodcast(podcast)) {
            favoriteEnableButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite));
        } else {
            favoriteEnableButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_border));
        }

        favoriteButton = view.findViewById(R.id.favorite_button);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current state is asked of the activity at click time, so the icon and the
                // toast follow what the activity holds, not a cached flag.
                if (mainActivity.isFavoritePodcast(podcast)) {
                    mainActivity.deleteFavoritePodcast(podcast);
                    favoriteEnableButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_border));

                    Toast.makeText(getContext(), "Item removed from favorites.", Toast.LENGTH_SHORT).show();
                } else {
                    mainActivity.saveFavoritePodcast(podcast);
                    favoriteEnableButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite));

                    Toast.makeText(getContext(), "Item added to favorites.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ((MainActivity)getActivity()).addPodcastSeasons(this, this.podcast);

        seasonsNumber = view.findViewById(R.id.seasons_number);
        // The label reads the season at the activity's index, which setSeasonSelected above has
        // just set. For example, index 0 gives "Season " followed by the first season's number.
        seasonsNumber.setText("Season " + podcast.getEpisodes().get(((MainActivity)getActivity()).getSeasonSelected()).getSeason());

        Log.d("SEASONNOMBER", "Season " + podcast.getEpisodes().get(((MainActivity)getActivity()).getSeasonSelected()).getSeason());

        // Tapping the season header asks the activity to show its season list. A chosen season is
        // applied through selectSeason.
        ConstraintLayout constraintLayout = view.findViewById(R.id.seasons_number_content);
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).showPodcastSeasons();
            }
        });
    }

    /**
     * Setting selectedseason to null makes any later onViewCreated keep the activity's index
     * instead of going back to the season passed to newInstance. This needs the view to exist,
     * since seasonsNumber is set in onViewCreated.
     */
    public void selectSeason(Season season){
        selectedseason = null;
        ((MainActivity)getActivity()).selectSeason(season);
        // The label and the episode list are both read at the activity's index after selectSeason
        // has updated it. notifyDataSetChanged then rebinds the rows.
        seasonsNumber.setText("Season " + podcast.getEpisodes().get(((MainActivity)getActivity()).getSeasonSelected()).getSeason());
        podcastEpisodeAdapter.setEpisodes(podcast.getEpisodes().get(((MainActivity)getActivity()).getSeasonSelected()).getEpisodes());
        podcastEpisodeAdapter.notifyDataSetChanged();
    }

    /**
     * Handles "TRACKS_TRACKS" broadcasts only between onResume and onPause. Each case walks
     * listView's current child views, which are only the rows on screen, and casts every child to
     * EpisodeRow.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing "actionname" extra does nothing.
            String extra = intent.getStringExtra("actionname");
            if (extra == null) return;
            switch (extra) {
                // Marks each visible row as playing or paused by asking the activity whether that
                // row's item is the one playing, and is skipped while an ad plays.
                case "actionstartview":
                    if (!((MainActivity)getActivity()).isAdPlaying()){
                        for (int i = 0; i < listView.getChildCount(); i++) {
                            EpisodeRow episodeRow = (EpisodeRow) listView.getChildAt(i);
                            if (((MainActivity)getActivity()).isPlayableItemPlaying(episodeRow.getPlayableItem())) {
                                episodeRow.onTrackStart();
                            } else {
                                episodeRow.onTrackPause();
                            }
                        }
                    }
                    break;
                // Reads favorite state from the activity again so the icon matches a change
                // announced by broadcast.
                case "actionfavorite":
                    if (mainActivity.isFavoritePodcast(podcast)) {
                        favoriteEnableButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite));
                    } else {
                        favoriteEnableButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_border));
                    }
                    break;
                // Refreshes each visible row's track display, and does nothing while an ad plays.
                case "actionrefreshview":
                    if (!((MainActivity)getActivity()).isAdPlaying()){
                        for (int i = 0; i < listView.getChildCount(); i++) {
                            EpisodeRow episodeRow = (EpisodeRow) listView.getChildAt(i);
                            episodeRow.onRefreshTrack();
                        }
                    }
                    break;
                // Runs onSelectTrack on each visible row, with no ad check.
                case "actionplayview":
                    for (int i = 0; i < listView.getChildCount(); i++) {
                        EpisodeRow episodeRow = (EpisodeRow) listView.getChildAt(i);
                        episodeRow.onSelectTrack();
                    }
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and removed in onPause, so broadcasts sent while the fragment is paused
        // are missed. Unregistering a receiver that is not registered throws, so the two calls
        // must stay paired.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("TRACKS_TRACKS"));
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().unregisterReceiver(broadcastReceiver);
    }
}
