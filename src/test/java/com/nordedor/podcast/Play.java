package com.nordedor.podcast;

import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

/** Starts playback as a user does: bottom bar, a radio or podcast cell, a row's play button. */
public final class Play {

    private Play() {
    }

    /** Radios, the radio at gridIndex, then the station row's play button; returns the row. */
    public static View station(MainActivity activity, int gridIndex, int row) {
        return row(activity, R.id.menu_radios, gridIndex, R.id.radios, row);
    }

    /** Podcasts, the podcast at gridIndex, then the episode row's play button; returns the row. */
    public static View episode(MainActivity activity, int gridIndex, int row) {
        return row(activity, R.id.menu_podcast, gridIndex, R.id.episodes, row);
    }

    /**
     * Podcasts also use the R.id.radios grid, so the grid id stays fixed and only the row list
     * changes.
     */
    private static View row(MainActivity activity, int menu, int cell, int list, int row) {
        activity.findViewById(menu).performClick();
        // 300 ms lets the screen change settle before its views are looked up.
        Host.idle(300);
        GridView grid = activity.findViewById(R.id.radios);
        // The cell index is passed as both the position and the id.
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        Host.idle(300);
        View rowView = ((AbsListView) activity.findViewById(list)).getChildAt(row);
        rowView.findViewById(R.id.play_button).performClick();
        return rowView;
    }
}
