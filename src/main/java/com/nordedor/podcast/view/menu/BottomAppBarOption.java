/*
 * Fixed set of four bottom bar destinations that a navigation callback can name.
 */
package com.nordedor.podcast.view.menu;

public enum BottomAppBarOption {
    DISCOVER, RADIOS, PODCAST, FAVORITES
}
