/*
 * Builds the discover screen from the audio content held by MainActivity. Discover entries with a
 * cover go to a horizontal recommended list and the rest to a radio grid. Tapping a grid cell
 * looks up the station with the same id among all radio groups, switches the bottom bar to radios
 * and replaces the current fragment with that group's RadioSongsFragment, keeping this screen on
 * the back stack. Each section is hidden when its source data are null or empty.
 */
package com.nordedor.podcast.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordedor.podcast.MainActivity;
import com.nordedor.podcast.R;
import com.nordedor.podcast.adapter.DiscoverRecommendedAdapter;
import com.nordedor.podcast.adapter.RadioDiscoverGridAdapter;
import com.nordedor.podcast.domain.Discover;
import com.nordedor.podcast.domain.Station;
import com.nordedor.podcast.view.RadioDiscoverGridRow;
import com.nordedor.podcast.view.menu.BottomAppBarOption;

import java.util.ArrayList;
import java.util.List;

public class DiscoverFragment extends Fragment {

    public static DiscoverFragment newInstance() {
        return new DiscoverFragment();
    }

    public DiscoverFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discover, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayoutManager mLayoutManagerYouMayLike = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        TextView titleRecomended = view.findViewById(R.id.title_recomended);
        RecyclerView recomended = view.findViewById(R.id.recomended);
        recomended.setLayoutManager(mLayoutManagerYouMayLike);

        TextView radiosTitle = view.findViewById(R.id.title_radios);

        GridView radios = view.findViewById(R.id.radios);
        RelativeLayout separator = view.findViewById(R.id.separator);

        // Lists and adapters are only built when content, resources and the discover list all
        // exist; otherwise both views are left without adapters.
        if (((MainActivity) getActivity()).getAudioContent() != null && ((MainActivity) getActivity()).getAudioContent().getResources() != null
                && ((MainActivity) getActivity()).getAudioContent().getResources().getDiscover() != null) {
            List<Discover> recomendedList = new ArrayList<Discover>();
            List<Discover> radioList = new ArrayList<Discover>();
            for (Discover discover : ((MainActivity) getActivity()).getAudioContent().getResources().getDiscover()) {
                // An entry with a cover becomes a recommendation and one without becomes a radio
                // cell; for example, three entries with covers and two without give lists of three
                // and two.
                if (discover.getCover() != null)
                    recomendedList.add(discover);
                else
                    radioList.add(discover);
            }

            DiscoverRecommendedAdapter discoverRecommendedAdapter = new DiscoverRecommendedAdapter(getActivity(), recomendedList);
            recomended.setAdapter(discoverRecommendedAdapter);

            RadioDiscoverGridAdapter mRadioDiscoverGridAdapter = new RadioDiscoverGridAdapter(getActivity(), radioList);
            radios.setAdapter(mRadioDiscoverGridAdapter);

            radios.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped view is a RadioDiscoverGridRow carrying its Discover, so the
                    // entry is read from the row rather than looked up by position.
                    Discover discover = ((RadioDiscoverGridRow) view).getDiscover();
                    // Every group is scanned, and each station whose id equals the entry's id
                    // triggers the switch; the group index i picks which group the
                    // RadioSongsFragment shows, and the entry's name is passed along with it.
                    for (int i = 0; i < ((MainActivity) getActivity()).getAudioContent().getResources().getRadios().size(); i++) {
                        for (Station station : ((MainActivity) getActivity()).getAudioContent().getResources()
                                .getRadios().get(i).getStations()) {
                            if (discover.getId().equals(station.getId())) {
                                // go to the right menu option
                                ((MainActivity) getActivity()).setBottomAppBarOption(BottomAppBarOption.RADIOS);

                                // and open the radio fragment
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.fragment_layout, RadioSongsFragment.newInstance((MainActivity) getActivity(),
                                                ((MainActivity) getActivity()).getAudioContent().getResources().getRadios().get(i),
                                                discover.getName()), "RadioSongsFragment")
                                        .addToBackStack("DiscoverFragment").commit();

                            }
                        }
                    }
                }
            });

        }

        // Control the title of the presentation
        try {
            // The recommended list and separator are hidden when either the discover entries or
            // the podcasts are null or empty; if the content or resources are null, the exception
            // is caught and these views stay visible.
            if (((MainActivity) getActivity()).getAudioContent().getResources().getDiscover() == null ||
                    ((MainActivity) getActivity()).getAudioContent().getResources().getDiscover().size() == 0 ||
                    ((MainActivity) getActivity()).getAudioContent().getResources().getPodcasts() == null ||
                    ((MainActivity) getActivity()).getAudioContent().getResources().getPodcasts().size() == 0) {
                titleRecomended.setVisibility(View.GONE);
                recomended.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }

        // Control the title of radios
        if (((MainActivity) getActivity()).getAudioContent() != null && ((MainActivity) getActivity()).getAudioContent().getResources() != null &&
                (((MainActivity) getActivity()).getAudioContent().getResources().getRadios() == null ||
                        ((MainActivity) getActivity()).getAudioContent().getResources().getRadios().size() == 0)) {
            // The radio title and grid are hidden only when content and resources exist but the
            // radio list is null or empty.
            radiosTitle.setVisibility(View.GONE);
            radios.setVisibility(View.GONE);
        }
    }
}
