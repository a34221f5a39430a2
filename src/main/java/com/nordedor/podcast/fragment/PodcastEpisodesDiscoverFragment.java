/*
 * Shows one podcast's episodes for a season fixed when the fragment is built, with the cover,
 * name, episode count, a favorite toggle and a season picker. newInstance stores the podcast,
 * season and episode, builds the episode adapter from that season's list and points the activity's
 * shared season index at it. onViewCreated then binds the views and registers this fragment with
 * the activity for season choices, which are applied through selectSeason. While the fragment is
 * resumed, a receiver on the "TRACKS_TRACKS" action updates the episode rows on screen and the
 * favorite icon. The activity holds the favorites, the playback state and the selected season
 * index; this fragment reads them and asks the activity to change them.
 */
package com.nordedor.podcast.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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

public class PodcastEpisodesDiscoverFragment extends Fragment {

    /**
     * These fields are set only in newInstance, and onViewCreated, selectSeason and the receiver
     * all read them, so the fragment has to be built through newInstance.
     */
    private MainActivity mainActivity;
    private Podcast podcast;
    private Season selectedseason;
    private Episode selectedepisode;
    private ImageView favoriteButton;
    private ImageView favoriteEnableButton;
    private PodcastEpisodeAdapter podcastEpisodeAdapter;
    /**
     * listView and seasonsNumber stay null until onViewCreated runs, so selectSeason and the
     * receiver need the view to exist first.
     */
    private ListView listView;
    private TextView seasonsNumber;

    private List<Radio> filteredRadios = new ArrayList<>();

    public PodcastEpisodesDiscoverFragment() {
        // Required empty public constructor
    }

    /**
     * Needs a non-null season whose 1-based number has an entry in podcast.getEpisodes(), because
     * the adapter is built by index from that number.
     */
    public static PodcastEpisodesDiscoverFragment newInstance(MainActivity mainActivity, Podcast podcast, Season selectedseason, Episode selectedepisode) {
        PodcastEpisodesDiscoverFragment fragment = new PodcastEpisodesDiscoverFragment();

        fragment.mainActivity = mainActivity;
        fragment.selectedseason = selectedseason;
        fragment.selectedepisode = selectedepisode;
        fragment.podcast = podcast;

        // The season number is 1-based and the list is 0-based: season 1 reads index 0 and season
        // 3 reads index 2.
        fragment.podcastEpisodeAdapter = new PodcastEpisodeAdapter(mainActivity, podcast, podcast.getEpisodes().get(selectedseason.getSeason()-1).getEpisodes(), selectedepisode, selectedseason);

        // The shared season index follows the season shown, so rows queue that season.
        mainActivity.setSeasonSelected(podcast, selectedseason);
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_episodes_podcast, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Glide shows the placeholder until the cover image loads, then center-crops the image
        // into the header.
        ImageView imagePodcast = view.findViewById(R.id.image_podcast);
        Glide.with(requireContext())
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
        // With zero podcasts, or two or more, it stays visible.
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
                // The current state is asked of the activity at click time, so the toggle, the
                // icon and the toast follow what the activity holds, not a cached flag.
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

        ((MainActivity)requireActivity()).addPodcastDiscoverSeasons(this, podcast, selectedseason);

        seasonsNumber = view.findViewById(R.id.seasons_number);
        // The label uses the number of the season passed in. After selectSeason runs, the label is
        // read from the activity's index instead.
        seasonsNumber.setText("Season " + selectedseason.getSeason());


        // Tapping the season header asks the activity to show its season list. A chosen season is
        // applied through selectSeason.
        ConstraintLayout constraintLayout = view.findViewById(R.id.seasons_number_content);
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)requireActivity()).showPodcastSeasons();
            }
        });
    }



    /**
     * The activity first updates its 0-based selected index. The label and the adapter's episodes
     * are then read at that index, so they follow the activity rather than the season argument.
     * The selectedseason field is left unchanged.
     */
    public void selectSeason(Season season){
        ((MainActivity)requireActivity()).selectSeasonDiscover(season);
        seasonsNumber.setText("Season " + podcast.getEpisodes().get(((MainActivity)requireActivity()).getSeasonSelected()).getSeason());
        podcastEpisodeAdapter.setEpisodes(podcast.getEpisodes().get(((MainActivity)requireActivity()).getSeasonSelected()).getEpisodes());
        // Without this notify, the list would keep showing the old season's rows.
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

            // A broadcast without an "actionname" extra, or with an unknown name, does nothing.
            String extra = intent.getStringExtra("actionname");
            if (extra == null) return;
            switch (extra) {
                // Marks each visible row as playing or paused by asking the activity whether that
                // row's item is the one playing. The whole case is skipped while an ad plays.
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
                // Asks each visible row to refresh its track display, and like actionstartview,
                // does nothing while an ad plays.
                case "actionrefreshview":
                    if (!((MainActivity)getActivity()).isAdPlaying()){
                        for (int i = 0; i < listView.getChildCount(); i++) {
                            EpisodeRow episodeRow = (EpisodeRow) listView.getChildAt(i);
                            episodeRow.onRefreshTrack();
                        }
                    }
                    break;
                // Runs onSelectTrack on each visible row, with no ad check, unlike the two cases
                // above.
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
        // are not received. Register and unregister must stay paired, because unregistering a
        // receiver that is not registered throws.
        requireActivity().registerReceiver(broadcastReceiver, new IntentFilter("TRACKS_TRACKS"));
    }

    @Override
    public void onPause() {
        super.onPause();

        requireActivity().unregisterReceiver(broadcastReceiver);
    }
}
