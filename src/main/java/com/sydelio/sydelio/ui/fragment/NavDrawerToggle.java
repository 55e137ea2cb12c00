package com.sydelio.sydelio.ui.fragment;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Both overridden callbacks mark the drawer learned and call supportInvalidateOptionsMenu() on the
 * activity, only while fragment.isAdded() is true.
 */
class NavDrawerToggle extends android.support.v4.app.ActionBarDrawerToggle {
    final NavigationDrawerFragment fragment;

    NavDrawerToggle(NavigationDrawerFragment fragment, Activity activity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.fragment = fragment;
    }

    /**
     * Same handling as onDrawerClosed, so whichever fires first sets the learned flag.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);

        if (this.fragment.isAdded()) {
            this.fragment.markDrawerLearned();
            this.fragment.getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        if (this.fragment.isAdded()) {
            this.fragment.markDrawerLearned();
            this.fragment.getActivity().supportInvalidateOptionsMenu();
        }
    }
}
