/*
 * Inflates bottom_app_bar and ties each of four text items to an option. A tap recolours all four,
 * then passes the tapped option and a null second argument to the listener. setItemColors on its
 * own moves the highlight without notifying. DISCOVER starts highlighted, and the hide methods set
 * single items GONE.
 */
package com.nordedor.podcast.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordedor.podcast.R;

/**
 * The bottom menu: a tap on an item colours it as chosen and tells the listener.
 */
public class BottomAppBar extends LinearLayout {

    /**
     * May be null; taps before setListener only recolour.
     */
    private BottomAppBarListener listener;
    private final TextView discover, radios, podcast, favorites;

    public BottomAppBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.bottom_app_bar, this);
        discover = findViewById(R.id.menu_discover);
        radios = findViewById(R.id.menu_radios);
        podcast = findViewById(R.id.menu_podcast);
        favorites = findViewById(R.id.menu_favorites);
        bind(discover, BottomAppBarOption.DISCOVER);
        bind(radios, BottomAppBarOption.RADIOS);
        bind(podcast, BottomAppBarOption.PODCAST);
        bind(favorites, BottomAppBarOption.FAVORITES);
        setItemColors(BottomAppBarOption.DISCOVER);
    }

    private void bind(TextView item, BottomAppBarOption option) {
        item.setOnClickListener(v -> {
            // Colours first, so the highlight has already moved when the listener runs.
            setItemColors(option);
            if (listener != null) listener.onNavigation(option, null);
        });
    }

    public void setListener(BottomAppBarListener listener) {
        this.listener = listener;
    }

    /**
     * Every item is set on each call, so exactly one is playColor for a given option; a null
     * option leaves all four gray.
     */
    public void setItemColors(BottomAppBarOption option) {
        color(discover, option == BottomAppBarOption.DISCOVER);
        color(radios, option == BottomAppBarOption.RADIOS);
        color(podcast, option == BottomAppBarOption.PODCAST);
        color(favorites, option == BottomAppBarOption.FAVORITES);
    }

    private void color(TextView item, boolean chosen) {
        item.setTextColor(getResources().getColor(chosen ? R.color.playColor : R.color.gray));
    }

    public void hidePodcastMenuItem() {
        // Hiding leaves the colours as they are.
        podcast.setVisibility(GONE);
    }

    public void hideRadioMenuItem() {
        radios.setVisibility(GONE);
    }

    public void hideDiscoverMenuItem() {
        discover.setVisibility(GONE);
    }
}
