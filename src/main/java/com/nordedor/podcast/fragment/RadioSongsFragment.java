/*
 * Shows the stations of one Radio in a list with a search box, and keeps the play state of the
 * visible rows in step with player broadcasts. newInstance sets radio, radioname and the adapter
 * directly on the new instance, and onViewCreated reads them, so the fragment is built through
 * newInstance rather than the bare constructor. Typing in the search field narrows the adapter's
 * list by station name, and clearing the field restores the full list. The receiver is active only
 * between onResume and onPause and acts on the rows that are currently laid out.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.nordedor.podcast.MainActivity;
import com.nordedor.podcast.R;
import com.nordedor.podcast.adapter.RadioSongsAdapter;
import com.nordedor.podcast.domain.PlayableItem;
import com.nordedor.podcast.domain.Radio;
import com.nordedor.podcast.domain.Station;
import com.nordedor.podcast.view.SongListRow;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class RadioSongsFragment extends Fragment {
    private ListView listView;
    private String radioname;
    private Radio radio;
    private TextView title;
    private RadioSongsAdapter radioListAdapter;
    private TextView resultCount;
    private EditText searchText;

    /**
     * A single list is cleared and refilled on each search rather than replaced by a new one.
     */
    private List<Station> filteredStations = new ArrayList<>();

    public static RadioSongsFragment newInstance(MainActivity activity, Radio radio, String radioname) {
        RadioSongsFragment fragment = new RadioSongsFragment();
        fragment.radio = radio;
        fragment.radioname = radioname;
        // The loop does not stop at the first hit, so if several stations share the name the last
        // one wins; place stays -1 when no name is equal.
        int place = -1;
        for (int x = 0; x < radio.getStations().size(); x++) {
            if (radio.getStations().get(x).getName().equals(radioname)) {
                place = x;
            }
        }
        if (place != -1) {
            // The item joins the matched station's own fields with the radio-wide flag, tag and
            // timer settings, which are read from radio rather than from the station.
            PlayableItem playableItem = new PlayableItem();
            playableItem.setId(radio.getStations().get(place).getId());
            playableItem.setName(radio.getStations().get(place).getName());
            playableItem.setStreaming(true);
            playableItem.setDescription(radio.getStations().get(place).getDescription());
            playableItem.setImage(radio.getStations().get(place).getImage());
            playableItem.setUrl(radio.getStations().get(place).getUrl());
            playableItem.setFlag_name(radio.getFlag_name());
            playableItem.setFlag_mid(radio.getFlag_midInt());
            playableItem.setFlag_post(radio.getFlag_postInt());
            playableItem.setFlag_pre(radio.getFlag_preInt());
            playableItem.setTags(radio.getTags());
            playableItem.setTags_mid(radio.getTags_mid());
            playableItem.setTags_post(radio.getTags_post());
            playableItem.setTimer_mid(radio.getTimer_mid());
            playableItem.setApyUrl(radio.getStations().get(place).getApi_url());
            // With a match the adapter gets this item; without one it gets null in the same
            // position.
            fragment.radioListAdapter = new RadioSongsAdapter(activity, radio, playableItem);
        } else
            fragment.radioListAdapter = new RadioSongsAdapter(activity, radio, null);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_radio_songs, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resultCount = view.findViewById(R.id.result_count);
        // Any exception while setting the header title is swallowed, so the list, search and back
        // button below are still wired up.
        try {
            title = view.findViewById(R.id.header_title);
            title.setText(radio.getName());
        } catch (Exception ex) {
        }
        listView = view.findViewById(R.id.radios);
        // The adapter was built in newInstance and already holds the radio, so the list fills as
        // soon as it is attached.
        listView.setAdapter(radioListAdapter);
        ConstraintLayout searchContent = view.findViewById(R.id.search_content);
        ImageView openSearch = view.findViewById(R.id.search);
        openSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchContent.setVisibility(View.VISIBLE);
            }
        });
        ImageView back_button = view.findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        // The back button is hidden when the loaded content holds exactly one radio; any exception
        // during the check, such as from a null content object, is ignored and the button stays
        // visible.
        try {
            if (((MainActivity) getActivity()).getAudioContent().getResources() != null &&
                    ((MainActivity) getActivity()).getAudioContent().getResources().getRadios().size() == 1) {
                back_button.setVisibility(View.GONE);
            }
        } catch (Exception ex){}
        ImageView closeSearch = view.findViewById(R.id.close_search);
        closeSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting null fires onTextChanged with an empty text, which runs
                // deleteFilterRadios, so the full list is back before the panel hides.
                searchText.setText(null);
                ((MainActivity) getActivity()).hideKeyboard();
                searchContent.setVisibility(View.GONE);
            }
        });
        searchText = view.findViewById(R.id.search_text);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A non-empty text filters the list; an empty text restores it.
                if (s.length() != 0)
                    filterRadios(s.toString());
                else
                    deleteFilterRadios();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // While an ad plays no row is touched; otherwise only the row whose item name equals
        // radioname is set to started or paused, according to the activity.
        if (!((MainActivity) this.getActivity()).isAdPlaying()) {

            // Only the rows already laid out are walked.
            for (int j = 0; j < listView.getChildCount(); j++) {
                SongListRow row = (SongListRow) listView.getChildAt(j);
                if (row.getPlayableItem().getName().equals(radioname)) {
                    if (((MainActivity) this.getActivity()).isPlayableItemPlaying(row.getPlayableItem())) {
                        row.onTrackStart();
                    } else {
                        row.onTrackPause();
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the calls paired, so broadcasts sent
        // while the fragment is paused are not received.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("TRACKS_TRACKS"));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    /**
     * Only the first four "actionname" values are handled; any other value or a missing extra is
     * ignored.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String actionName = intent.getStringExtra("actionname");
            if (actionName == null) return;

            switch (actionName) {
                case "actionfavorite":
                    // A favourite change only needs the adapter to rebind its rows.
                    radioListAdapter.notifyDataSetChanged();
                    break;
                case "actionstartview":
                    // Unlike onViewCreated, this checks every laid-out row, not just the one named
                    // radioname, and does nothing while an ad plays.
                    if (!((MainActivity) getActivity()).isAdPlaying()) {
                        for (int j = 0; j < listView.getChildCount(); j++) {
                            SongListRow row = (SongListRow) listView.getChildAt(j);
                            if (((MainActivity) getActivity()).isPlayableItemPlaying(row.getPlayableItem())) {
                                row.onTrackStart();
                            } else {
                                row.onTrackPause();
                            }
                        }
                    }
                    break;
                case "actionrefreshview":
                    if (!((MainActivity) getActivity()).isAdPlaying()) {
                        for (int q = 0; q < listView.getChildCount(); q++) {
                            SongListRow row = (SongListRow) listView.getChildAt(q);
                            row.onRefreshTrack();
                        }
                    }
                    break;
                case "actionplayview":
                    // Selection runs for each laid-out row even while an ad plays.
                    for (int z = 0; z < listView.getChildCount(); z++) {
                        SongListRow row = (SongListRow) listView.getChildAt(z);
                        row.onSelectTrack();
                    }
                    break;
            }
        }
    };

    private void filterRadios(String text) {
        filteredStations.clear();
        for (Station station : radio.getStations()) {
            // Pattern.quote makes the typed text literal and find() makes this a substring test,
            // so "rock" matches "Classic ROCK FM" but "r.ck" does not; the pattern is compiled
            // again for each station.
            if (Pattern.compile(Pattern.quote(text), Pattern.CASE_INSENSITIVE).matcher(station.getName()).find()) {
                filteredStations.add(station);
            }
        }
        // The adapter's list is swapped before notifyDataSetChanged, so the rows are rebuilt from
        // the filtered stations.
        radioListAdapter.setSongs(filteredStations);
        radioListAdapter.notifyDataSetChanged();
        // With three matches the label reads "3 Found".
        resultCount.setText(filteredStations.size() + " Found");
    }

    private void deleteFilterRadios() {
        filteredStations.clear();
        // The radio's own station list is handed back to the adapter, undoing the filter.
        radioListAdapter.setSongs(radio.getStations());
        radioListAdapter.notifyDataSetChanged();
        // An empty label hides the count while no search is active.
        resultCount.setText("");
    }
}
