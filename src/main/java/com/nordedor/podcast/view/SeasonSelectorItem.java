/*
 * Shows one season as a selectable "Season N" label, the same way as the discover selector but
 * reporting to PodcastEpisodesFragment. The main constructor inflates season_selector_item and
 * colors the label white or gray from the selected flag. A tap whitens it and calls the fragment's
 * selectSeason with this season. Graying another label is done through setUnselected.
 */
package com.nordedor.podcast.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordedor.podcast.R;
import com.nordedor.podcast.domain.Season;
import com.nordedor.podcast.fragment.PodcastEpisodesFragment;

/**
 *  SeasonSelectorItem view inherits a RelativeLayout.
 *  Holds the title of the current season according to its number;
 */
public class SeasonSelectorItem extends RelativeLayout {

    private TextView title;                                 //Selector text;
    private Season season;                                           //Season object.

    /**
     * The label reads "Season " plus the number, for example "Season 1". The fragment's context is
     * used, so the fragment must be attached.
     */
    public SeasonSelectorItem(final PodcastEpisodesFragment podcastEpisodesFragment, final Season season, boolean selected) {
        super(podcastEpisodesFragment.getContext());
        inflate(getContext(), R.layout.season_selector_item, this);
        this.season = season;
        title = findViewById(R.id.title);
        title.setText("Season " + season.getSeason());
        if(selected) {
            title.setTextColor(getResources().getColor(R.color.colorWhite));
        } else {
            title.setTextColor(getResources().getColor(R.color.gray));
        }
        RelativeLayout item = findViewById(R.id.item);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                title.setTextColor(getResources().getColor(R.color.colorWhite));
                podcastEpisodesFragment.selectSeason(season);
            }
        });
    }

    /**
     * Only the text color changes; the View's selected state is untouched. The title exists only
     * when the fragment constructor was used.
     */
    public void setSelected() {
        title.setTextColor(getResources().getColor(R.color.colorWhite));
    }

    public void setUnselected() {
        title.setTextColor(getResources().getColor(R.color.gray));
    }

    /**
     * The framework constructors inflate nothing and leave title null, so setSelected and
     * setUnselected cannot be used on views built this way.
     */
    public SeasonSelectorItem(Context context) {
        super(context);
    }

    public SeasonSelectorItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeasonSelectorItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SeasonSelectorItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public Season getSeason() {
        return season;
    }

    /**
     * Only the stored field changes; the title text and the season sent by the click listener keep
     * their constructor values.
     */
    public void setSeason(Season season) {
        this.season = season;
    }
}
