/*
 * Lists the favorite radio stations vertically, with a back button, a count title, a name search
 * and the live playback state of each visible row. newInstance stores the activity and builds the
 * adapter from the Radio passed in. onViewCreated attaches the adapter and wires search, which
 * swaps the adapter between a filtered copy and the activity's full favorites. While the fragment
 * is resumed, a broadcast receiver updates the visible SongListRow views on start, refresh and
 * select events, and redraws the list when favorites change.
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.nordedor.podcast.MainActivity;
import com.nordedor.podcast.R;
import com.nordedor.podcast.adapter.RadioSongsAdapter;
import com.nordedor.podcast.domain.Radio;
import com.nordedor.podcast.domain.Station;
import com.nordedor.podcast.view.SongListRow;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FavoriteRadioSongsFragment extends Fragment {

    /**
     * Built in newInstance, so it survives view recreation and keeps whichever list a search last
     * gave it.
     */
    private RadioSongsAdapter radioListAdapter;
    private List<Station> filteredRadios = new ArrayList<>();
    private MainActivity mainActivity;
    private ListView listView;
    private TextView resultCount;
    private EditText searchText;

    /**
     * The adapter starts on the stations inside radio, while a search reset uses
     * mainActivity.getFavoriteRadioSongs(). FavoriteFragment builds that Radio from
     * getFavoriteRadioSongs().
     */
    public static FavoriteRadioSongsFragment newInstance(MainActivity mainActivity, Radio radio) {
        FavoriteRadioSongsFragment fragment = new FavoriteRadioSongsFragment();
        fragment.mainActivity = mainActivity;
        fragment.radioListAdapter = new RadioSongsAdapter(mainActivity, radio, null);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite_radio_songs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        resultCount = view.findViewById(R.id.result_count);

        ImageView backButton = view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        TextView subtitle = view.findViewById(R.id.subtitle);
        // The count is read once at view creation; filtering changes the result label, not this
        // title.
        subtitle.setText("My Playlist (" + mainActivity.getFavoriteRadioSongs().size() + ")");

        listView = view.findViewById(R.id.radios);
        listView.setAdapter(radioListAdapter);

        // Search
        ConstraintLayout searchContent = view.findViewById(R.id.search_content);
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
                // Null text reaches onTextChanged as length zero, so deleteFilterRadios restores
                // the full list before the panel closes.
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
                    filterRadios(s.toString());
                } else {
                    deleteFilterRadios();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed and removed in onPause. The two calls must stay paired,
        // since unregistering a receiver that is not registered throws IllegalArgumentException.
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
            // An intent with no extras or no "actionname" is ignored.
            String actionName = intent.getStringExtra("actionname");
            if (actionName == null) return;

            // Action names other than the four cases match nothing and are ignored.
            switch (actionName) {
                case "actionfavorite":
                    radioListAdapter.notifyDataSetChanged();
                    break;

                case "actionstartview":
                    // While an ad plays, row states are left unchanged. Otherwise each visible row
                    // is marked playing or paused, depending on whether the activity reports its
                    // item as the one playing.
                    if (!((MainActivity)getActivity()).isAdPlaying()) {
                        // getChildCount covers only rows currently attached to the ListView, so
                        // off-screen rows are not touched. Every child is cast to SongListRow, so
                        // the adapter's rows must be of that type.
                        for (int i = 0; i < listView.getChildCount(); i++) {
                            SongListRow view = (SongListRow) listView.getChildAt(i);
                            if (((MainActivity) getActivity()).isPlayableItemPlaying(view.getPlayableItem())) {
                                view.onTrackStart();
                            } else {
                                view.onTrackPause();
                            }
                        }
                    }
                    break;
                case "actionrefreshview":
                    // Uses the same ad check as above, then has each visible row refresh its own
                    // display.
                    if (!((MainActivity)getActivity()).isAdPlaying()) {
                        for (int i = 0; i < listView.getChildCount(); i++) {
                            SongListRow view = (SongListRow) listView.getChildAt(i);
                            view.onRefreshTrack();
                        }
                    }
                    break;
                case "actionplayview":
                    // Runs even while an ad plays, unlike the two cases above, and tells every
                    // visible row to update its selection state.
                    for (int i = 0; i < listView.getChildCount(); i++) {
                        SongListRow view = (SongListRow) listView.getChildAt(i);
                        view.onSelectTrack();
                    }
                    break;
            }
        }
    };

    /**
     * Keeps stations whose name contains the query as a literal, case-insensitive substring.
     * "jazz" matches "Smooth Jazz 24", and Pattern.quote makes any regex characters in the query
     * match literally.
     */
    private void filterRadios(String query) {
        filteredRadios.clear();
        for (Station song : mainActivity.getFavoriteRadioSongs()) {
            Pattern pat = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE);
            Matcher matcher = pat.matcher(song.getName());

            if (matcher.find()) {
                filteredRadios.add(song);
            }
        }

        radioListAdapter.setSongs(filteredRadios);
        radioListAdapter.notifyDataSetChanged();
        // Shows the number of matching stations, so 3 matches give "3 Found".
        resultCount.setText(filteredRadios.size() + " Found");
    }

    /**
     * Points the adapter back at the activity's full favorites and clears the count label.
     */
    private void deleteFilterRadios() {
        filteredRadios.clear();
        radioListAdapter.setSongs(mainActivity.getFavoriteRadioSongs());
        radioListAdapter.notifyDataSetChanged();
        resultCount.setText("");
    }

}
