/*
 * Callback that reports a bottom bar selection as the chosen option plus a string argument.
 */
package com.nordedor.podcast.view.menu;

public interface BottomAppBarListener {
    void onNavigation(BottomAppBarOption option, String script);
}
