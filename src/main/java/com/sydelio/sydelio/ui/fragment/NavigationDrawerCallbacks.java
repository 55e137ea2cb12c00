package com.sydelio.sydelio.ui.fragment;

/**
 * Implemented by the host activity to learn which drawer row was selected.
 */
public interface NavigationDrawerCallbacks {
    void onNavigationDrawerItemSelected(int position);
}
