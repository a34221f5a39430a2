/*
 * Shows every favorite podcast in a grid, with a back button, a title holding the favorite count
 * and a search box that narrows the grid by name. onViewCreated builds the adapter over the
 * hosting MainActivity's favorite podcasts. Typing swaps in a filtered copy, and emptying the text
 * swaps the full list back. Tapping a cell replaces this fragment with that podcast's episode
 * list. newInstance is the only place mainActivity is set, and both onViewCreated and
 * filterPodcasts read it.
 */
package com.nordedor.podcast.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.nordedor.podcast.MainActivity;
import com.nordedor.podcast.R;
import com.nordedor.podcast.adapter.PodcastAdapter;
import com.nordedor.podcast.domain.Podcast;
import com.nordedor.podcast.view.PodcastRow;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FavoritePodcastFragment extends Fragment {

    private PodcastAdapter podcastAdapter;
    private List<Podcast> filteredPodcasts = new ArrayList<>();
    private MainActivity mainActivity;
    private GridView podcastsGridView;
    private EditText searchText;
    private TextView resultCount;

    public static FavoritePodcastFragment newInstance(MainActivity mainActivity) {
        FavoritePodcastFragment fragment = new FavoritePodcastFragment();
        fragment.mainActivity = mainActivity;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite_podcast, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        resultCount = view.findViewById(R.id.result_count);

        ImageView backButton = view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops the transaction that opened this screen, returning to the fragment that
                // added it to the back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        TextView subtitle = view.findViewById(R.id.subtitle);
        // The count is read once when the view is created and does not change while searching.
        subtitle.setText("My Podcasts (" + mainActivity.getFavoritePodcast().size() + ")");

        // A new adapter is built for each new view, over the activity's current favorite podcasts.
        podcastAdapter = new PodcastAdapter(getActivity(), mainActivity.getFavoritePodcast());
        podcastsGridView = view.findViewById(R.id.radios);
        podcastsGridView.setAdapter(podcastAdapter);

        podcastsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked cell is cast to PodcastRow to get its podcast, so the adapter's
                // cells must be PodcastRow views; the position i is not used.
                Podcast podcast = ((PodcastRow) view).getPodcast();

                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_layout, PodcastEpisodesFragment.newInstance((MainActivity) getActivity(), podcast, null, null), "PodcastEpisodesFragment")
                        .addToBackStack("ListFragment")
                        .commit();
            }
        });

        // Search
        ConstraintLayout searchContent = view.findViewById(R.id.search_content);
        // The search panel is only shown here; filtering begins when the text changes.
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
                // Setting null text fires onTextChanged with length zero, which calls
                // deleteFilterPodcasts and restores the full grid before the panel is hidden.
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

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    filterPodcasts(s.toString());
                } else {
                    deleteFilterPodcasts();
                }
            }
        });
    }

    /**
     * Keeps each favorite whose name contains the query as a literal, case-insensitive substring,
     * because Pattern.quote turns off regex syntax. For example, "news" matches "Morning News
     * Hour". The adapter then holds the shared filteredPodcasts list, which the next keystroke
     * refills.
     */
    private void filterPodcasts(String query) {
        filteredPodcasts.clear();
        for (Podcast podcast : mainActivity.getFavoritePodcast()) {
            Pattern pat = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE);
            Matcher matcher = pat.matcher(podcast.getName());

            if (matcher.find()) {
                filteredPodcasts.add(podcast);
            }
        }

        podcastAdapter.setPodcasts(filteredPodcasts);
        podcastAdapter.notifyDataSetChanged();
        // Shows only the number of matches, for example "4 Found"; deleteFilterPodcasts blanks it.
        resultCount.setText(filteredPodcasts.size() + " Found");
    }

    /**
     * Gives the adapter the activity's full favorite list again and blanks the count label.
     */
    private void deleteFilterPodcasts() {
        filteredPodcasts.clear();
        podcastAdapter.setPodcasts(mainActivity.getFavoritePodcast());
        podcastAdapter.notifyDataSetChanged();
        resultCount.setText("");
    }

}
