/*
 * Lists every podcast from the activity's content in a grid and lets the user narrow the list with
 * a search box. Tapping a podcast replaces the main content with that podcast's episode screen and
 * adds it to the back stack. Each text change either filters the list by a case-insensitive
 * substring of the name or, when the text is empty, restores the full list. In both cases the
 * adapter is given the list and notified.
 */
package com.nordedor.podcast.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.nordedor.podcast.MainActivity;
import com.nordedor.podcast.R;
import com.nordedor.podcast.adapter.PodcastAdapter;
import com.nordedor.podcast.domain.Podcast;
import com.nordedor.podcast.view.PodcastRow;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PodcastFragment extends Fragment {

    private TextView resultCount;
    private PodcastAdapter podcastAdapter;
    private EditText searchText;

    /**
     * This list is final and reused for every search. It is cleared and refilled in place, and the
     * adapter is given this same instance each time.
     */
    private final List<Podcast> filteredPodcasts = new ArrayList<>();

    public PodcastFragment() {
        // Required empty public constructor
    }

    public static PodcastFragment newInstance() {
        return new PodcastFragment();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_podcast, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        resultCount = view.findViewById(R.id.result_count);
        // The adapter starts with the activity's full podcast list.
        podcastAdapter = new PodcastAdapter(getActivity(), ((MainActivity)requireActivity()).getAudioContent().getResources().getPodcasts());
        GridView podcastGrid = view.findViewById(R.id.radios);
        podcastGrid.setAdapter(podcastAdapter);
        podcastGrid.setOnItemClickListener((parent, row, position, id) -> {
            // A null season and episode make the episode screen reuse the activity's season index,
            // clamped to this podcast's number of seasons.
            PodcastEpisodesFragment episodesFragment = PodcastEpisodesFragment.newInstance((MainActivity) getActivity(), ((PodcastRow) row).getPodcast(), null, null);
            FragmentManager fm = requireActivity().getSupportFragmentManager();
            // addToBackStack lets the back button on the episode screen pop back to this grid.
            fm.beginTransaction().replace(R.id.fragment_layout, episodesFragment, "PodcastEpisodesFragment").addToBackStack("ListFragment").commit();
        });

        ConstraintLayout layout = view.findViewById(R.id.search_content);
        ImageView searchButton = view.findViewById(R.id.search);
        searchButton.setOnClickListener(v -> layout.setVisibility(View.VISIBLE));

        ImageView closeSearchButton = view.findViewById(R.id.close_search);
        // The lambda reads searchText when it is clicked, and the field is assigned further down
        // in this method, before any click can happen.
        closeSearchButton.setOnClickListener(v -> {
            // Setting the text to null empties the box, which fires onTextChanged with an empty
            // sequence. That restores the full list and clears the count before the panel is
            // hidden.
            searchText.setText(null);
            ((MainActivity)requireActivity()).hideKeyboard();
            layout.setVisibility(View.GONE);
        });

        searchText = view.findViewById(R.id.search_text);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text restores every podcast instead of filtering with an empty pattern, so
                // an emptied box shows all podcasts and a blank count.
                if (s.length() != 0) {
                    filterPodcasts(s.toString());
                } else {
                    deleteFilterPodcasts();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void filterPodcasts(String filter) {
        filteredPodcasts.clear();

        for (Podcast podcast: ((MainActivity)getActivity()).getAudioContent().getResources().getPodcasts()) {
            // Pattern.quote makes the text match literally, so characters such as '.' or '(' are
            // not read as regex syntax, and find() makes this a substring test. For example, "pod"
            // matches "My Podcast" but not "Radio Hour".
            Pattern pattern = Pattern.compile(Pattern.quote(filter), Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(podcast.getName());

            if (matcher.find()) {
                filteredPodcasts.add(podcast);
            }
        }

        podcastAdapter.setPodcasts(filteredPodcasts);
        podcastAdapter.notifyDataSetChanged();

        // Shows the number of matches, such as "0 Found" when nothing matches.
        resultCount.setText(filteredPodcasts.size() + " Found");
    }

    private void deleteFilterPodcasts() {
        filteredPodcasts.clear();

        // Gives the adapter the activity's full list again, then empties the count label.
        podcastAdapter.setPodcasts(((MainActivity)getActivity()).getAudioContent().getResources().getPodcasts());
        podcastAdapter.notifyDataSetChanged();

        resultCount.setText("");
    }

}
