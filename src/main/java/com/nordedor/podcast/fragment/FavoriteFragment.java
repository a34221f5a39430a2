/*
 * Shows the user's favorite radio stations and favorite podcasts as two horizontal lists, each
 * with a link to a full-screen list, and a search box that narrows both lists at once. newInstance
 * builds both adapters from the hosting MainActivity's favorite lists. onViewCreated attaches them
 * to their RecyclerViews, and search then gives them either filtered copies or the full favorites
 * as the text changes. A broadcast receiver, registered only between onResume and onPause, redraws
 * both adapters when a favorite changes elsewhere. onViewCreated and the search methods rely on
 * the fields that newInstance sets.
 */
package com.nordedor.podcast.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordedor.podcast.MainActivity;
import com.nordedor.podcast.R;
import com.nordedor.podcast.adapter.PodcastFavoriteAdapter;
import com.nordedor.podcast.adapter.RadioSongFavoriteAdapter;
import com.nordedor.podcast.domain.Podcast;
import com.nordedor.podcast.domain.Radio;
import com.nordedor.podcast.domain.Station;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FavoriteFragment extends Fragment {

    /**
     * The adapters are created once per fragment instance, so they outlive the view and keep
     * whatever list a filter or reset last gave them.
     */
    private RadioSongFavoriteAdapter radioFavoriteAdapter;
    private PodcastFavoriteAdapter podcastFavoriteAdapter;
    /**
     * Reused buffers for search results, cleared and refilled on each keystroke rather than
     * replaced.
     */
    private List<Station> filteredSongs = new ArrayList<>();
    private List<Podcast> filteredPodcast = new ArrayList<>();
    private MainActivity mainActivity;
    private EditText searchText;
    private TextView resultCount;

    /**
     * Stores the activity and builds both adapters over its current favorite stations and
     * podcasts; this is the only place these three fields are assigned.
     */
    public static FavoriteFragment newInstance(MainActivity mainActivity) {
        FavoriteFragment fragment = new FavoriteFragment();
        fragment.mainActivity = mainActivity;
        fragment.radioFavoriteAdapter = new RadioSongFavoriteAdapter(mainActivity, mainActivity.getFavoriteRadioSongs());
        fragment.podcastFavoriteAdapter = new PodcastFavoriteAdapter(mainActivity, mainActivity.getFavoritePodcast());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        resultCount = view.findViewById(R.id.result_count);
        LinearLayoutManager layoutManager;
        // Both lists scroll sideways, and reverseLayout false keeps the first favorite at the
        // left.
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        RecyclerView recyclerView = view.findViewById(R.id.radios);
        recyclerView.setLayoutManager(layoutManager);

        LinearLayoutManager podcastLayoutManager;
        podcastLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        RecyclerView podcastRecyclerView = view.findViewById(R.id.podcast);
        podcastRecyclerView.setLayoutManager(podcastLayoutManager);

        podcastRecyclerView.setAdapter(podcastFavoriteAdapter);

        recyclerView.setAdapter(radioFavoriteAdapter);

        // Replaces this fragment with the full station list. The favorites are wrapped in a new
        // Radio because FavoriteRadioSongsFragment.newInstance takes a Radio, and the back-stack
        // entry lets that screen's back button return here.
        TextView viewAllRadios = view.findViewById(R.id.view_all_radios);
        viewAllRadios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Radio radio = new Radio();
                radio.setStations(mainActivity.getFavoriteRadioSongs());
                mainActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_layout, FavoriteRadioSongsFragment.newInstance(mainActivity, radio), "FavoriteRadioSongsFragment")
                        .addToBackStack("FavoriteFragment")
                        .commit();
            }
        });

        // Section visibility is decided once, from the list sizes at view creation, and is not
        // recomputed if favorites change while this view exists.
        ConstraintLayout radiosContent = view.findViewById(R.id.radios_content);
        if (mainActivity.getFavoriteRadioSongs().size() == 0) {
            radiosContent.setVisibility(View.GONE);
        }

        TextView viewAllPodcast = view.findViewById(R.id.view_all_podcast);
        viewAllPodcast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_layout, FavoritePodcastFragment.newInstance(mainActivity), "FavoritePodcastFragment")
                        .addToBackStack("FavoriteFragment")
                        .commit();
            }
        });

        ConstraintLayout podcastContent = view.findViewById(R.id.podcast_content);
        if (mainActivity.getFavoritePodcast().size() == 0) {
            podcastContent.setVisibility(View.GONE);
        }

        // The empty-state panel appears only when both lists are empty; when just one is empty,
        // only that section is hidden.
        if (mainActivity.getFavoritePodcast().size() == 0 && mainActivity.getFavoriteRadioSongs().size() == 0) {
            ConstraintLayout noFavorites = view.findViewById(R.id.no_favorites);
            noFavorites.setVisibility(View.VISIBLE);
        }

        // Search
        ConstraintLayout searchContent = view.findViewById(R.id.search_content);
        // The search panel is only shown here; filtering starts once text is typed.
        ImageView searchButton = view.findViewById(R.id.search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchContent.setVisibility(View.VISIBLE);
            }
        });
        ImageView closeSearchButton = view.findViewById(R.id.close_search);
        closeSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty sequence, which calls
                // deleteFilterFavorites and restores both full lists before the panel is hidden.
                searchText.setText(null);
                ((MainActivity)getActivity()).hideKeyboard();
                searchContent.setVisibility(View.GONE);
            }
        });
        searchText = view.findViewById(R.id.search_text);
        searchText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Any non-empty text filters both lists. Reaching zero length, by deleting or through
            // the close button, resets them.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    filterFavorites(s.toString());
                } else {
                    deleteFilterFavorites();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregisterReceiver in onPause so the receiver listens only while the
        // fragment is resumed. The two calls must stay balanced, since unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("TRACKS_TRACKS"));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without an "actionname" value is ignored.
            String actionName = intent.getStringExtra("actionname");
            if (actionName == null) return;

            // Only "actionfavorite" is handled; other action names match no case and do nothing.
            switch (actionName) {
                case "actionfavorite":
                    // Redraws rows from whatever list each adapter currently holds, so during a
                    // search it is the filtered lists that are redrawn.
                    radioFavoriteAdapter.notifyDataSetChanged();
                    podcastFavoriteAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Keeps each station and podcast whose name contains the query as a literal, case-insensitive
     * substring. Pattern.quote stops characters such as "." or "(" from acting as regex syntax, so
     * "rock" matches "Classic Rock FM" and "a.b" matches only names containing "a.b" itself.
     */
    private void filterFavorites(String query) {
        filteredSongs.clear();
        for (Station song : mainActivity.getFavoriteRadioSongs()) {
            Pattern pat = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE);
            Matcher matcher = pat.matcher(song.getName());

            if (matcher.find()) {
                filteredSongs.add(song);
            }
        }

        // The adapter is given the shared filteredSongs list, which the next keystroke clears and
        // refills.
        radioFavoriteAdapter.setStations(filteredSongs);
        radioFavoriteAdapter.notifyDataSetChanged();

        filteredPodcast.clear();
        for (Podcast podcast : mainActivity.getFavoritePodcast()) {
            Pattern pat = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE);
            Matcher matcher = pat.matcher(podcast.getName());

            if (matcher.find()) {
                filteredPodcast.add(podcast);
            }
        }

        podcastFavoriteAdapter.setPodcasts(filteredPodcast);
        podcastFavoriteAdapter.notifyDataSetChanged();

        // Integer addition runs before string concatenation here, so 2 stations and 3 podcasts
        // give "5 Found", not "23 Found".
        resultCount.setText(filteredSongs.size() + filteredPodcast.size() + " Found");
    }

    /**
     * Gives the adapters the activity's favorite lists again and empties the count label; the
     * cleared buffers stay unused until the next filter.
     */
    private void deleteFilterFavorites() {
        filteredSongs.clear();
        radioFavoriteAdapter.setStations(mainActivity.getFavoriteRadioSongs());
        radioFavoriteAdapter.notifyDataSetChanged();

        filteredPodcast.clear();
        podcastFavoriteAdapter.setPodcasts(mainActivity.getFavoritePodcast());
        podcastFavoriteAdapter.notifyDataSetChanged();

        resultCount.setText("");
    }

}
