/*
 * Shows every radio from the activity's loaded content in a grid, with a toggle between one and
 * two columns and a case-insensitive name search. The column choice is saved in Preferences under
 * RADIOS_COLUMN_COUNT and read again whenever the view is created. Tapping a cell replaces the
 * fragment_layout container with a RadioSongsFragment for that radio and adds the change to the
 * back stack. Searching swaps the adapter's list between the full radio list and a filtered copy,
 * the same way as the station list.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.nordedor.podcast.MainActivity;
import com.nordedor.podcast.R;
import com.nordedor.podcast.adapter.RadioAdapter;
import com.nordedor.podcast.domain.Radio;
import com.nordedor.podcast.util.Preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class RadiosFragment extends Fragment {
    private GridView radiosGridView;
    private EditText searchText;
    private TextView resultCount;

    /**
     * Full list read from the activity in onViewCreated; filteredRadios holds the current search
     * result.
     */
    private List<Radio> radios;
    private RadioAdapter radioAdapter;

    private List<Radio> filteredRadios = new ArrayList<>();

    public static RadiosFragment newInstance() {
        return new RadiosFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_radios, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resultCount = view.findViewById(R.id.result_count);

        TextView changeView = view.findViewById(R.id.change_view);
        // The listener uses radiosGridView, which is assigned further down, but it can only run
        // after onViewCreated has finished.
        changeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences preferences = new Preferences(getActivity());
                // Exactly 2 columns switch to 1, and any other count switches to 2; the new count
                // is stored before the grid changes, so it survives a rebuilt view.
                if (radiosGridView.getNumColumns() == 2) {
                    preferences.setInt("RADIOS_COLUMN_COUNT", 1);
                    radiosGridView.setNumColumns(1);
                } else {
                    preferences.setInt("RADIOS_COLUMN_COUNT", 2);
                    radiosGridView.setNumColumns(2);
                }
            }
        });

        radios = ((MainActivity) getActivity()).getAudioContent().getResources().getRadios();
        radiosGridView = view.findViewById(R.id.radios);
        // The grid needs a positive column count; an unset key reads as 1, a single column.
        radiosGridView.setNumColumns(new Preferences(getActivity()).getInt("RADIOS_COLUMN_COUNT"));
        radioAdapter = new RadioAdapter(getActivity(), radios);
        radiosGridView.setAdapter(radioAdapter);
        radiosGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Because of addToBackStack, the back button in RadioSongsFragment, which pops the
            // back stack, returns to this grid.
            @Override
            public void onItemClick(AdapterView<?> parent,final View v, final int position, long id) {

                // position is looked up in the adapter's current list, filtered or not.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout,
                        RadioSongsFragment.newInstance((MainActivity) getActivity(),radioAdapter.getItem(position),""),
                        "RadioSongsFragment").addToBackStack("RadiosFragment").commit();
            }
        });
        ConstraintLayout searchContent = view.findViewById(R.id.search_content);
        ImageView openSearch = view.findViewById(R.id.search);
        openSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchContent.setVisibility(View.VISIBLE);
            }
        });
        ImageView closeSearch = view.findViewById(R.id.close_search);
        closeSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text runs deleteFilterRadios through the watcher, so the grid shows
                // every radio again before the panel closes.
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
                // A non-empty text filters the grid; an empty text restores the full list.
                if (s.length() != 0)
                    filterRadios(s.toString());
                else
                    deleteFilterRadios();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void filterRadios(String text){
        filteredRadios.clear();
        for (Radio radio: radios){
            // Quoted pattern plus find() gives a literal, case-insensitive substring match, so
            // "jazz" matches "Smooth Jazz"; the pattern is compiled anew for each radio.
            if (Pattern.compile(Pattern.quote(text), Pattern.CASE_INSENSITIVE).matcher(radio.getName()).find()) {
                filteredRadios.add(radio);
            }
        }
        // Tapped positions are then looked up in this filtered list until the search is cleared.
        radioAdapter.setRadios(filteredRadios);
        radioAdapter.notifyDataSetChanged();
        resultCount.setText(filteredRadios.size() + " Found");
    }

    private void deleteFilterRadios(){
        filteredRadios.clear();
        // Hands the full list back, so tapped positions index all radios again and the count label
        // is blanked.
        radioAdapter.setRadios(radios);
        radioAdapter.notifyDataSetChanged();
        resultCount.setText("");
    }
}
