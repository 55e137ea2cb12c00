/*
 * Manages a navigation drawer whose list shows five fixed entries and reports the chosen row to
 * the host activity. onCreate loads whether the user has already seen the drawer, along with any
 * saved position, and onCreateView builds the list and checks that position. The host must then
 * call setUp to wire the drawer layout, action bar and toggle. A selection records the position,
 * closes the drawer and calls the host's NavigationDrawerCallbacks, and the position survives
 * recreation through the saved state bundle.
 */
package com.sydelio.sydelio.ui.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sydelio.sydelio.R;
import com.sydelio.sydelio.ui.adapter.NavDrawerAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class NavigationDrawerFragment extends Fragment {

    private ListView drawerList;
    private DrawerLayout drawerLayout;
    private View fragmentContainer;
    private ArrayList<Integer> drawerItems;

    /**
     * True only when the fragment was recreated from saved state; it stops setUp from opening the
     * drawer again.
     */
    private boolean hasSavedState;
    android.support.v4.app.ActionBarDrawerToggle drawerToggle;
    private int currentPosition = 0;
    private NavigationDrawerCallbacks callbacks;
    /**
     * Mirrors the navigation_drawer_learned preference; once true, the drawer is no longer opened
     * automatically.
     */
    private boolean drawerLearned;

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        fragmentContainer = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        android.support.v7.app.ActionBar ab = getActionBarCompat();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        drawerToggle = new NavDrawerToggle(this, getActivity(), this.drawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close);
        // Opens the drawer on first use only: not once the user has opened or closed it, and not
        // after recreation.
        if (!this.drawerLearned && !hasSavedState) {
            this.drawerLayout.openDrawer(fragmentContainer);
        }
        // Posted, so drawerToggle.syncState() runs on the UI queue after setUp returns.
        this.drawerLayout.post(new DrawerRestoreRunnable(this));
        // The toggle's callbacks set the learned flag the first time the drawer opens or closes.
        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    final void markDrawerLearned() {
        // Writes the preference at most once per fragment instance, since later calls see the flag
        // already set.
        if (!drawerLearned) {
            drawerLearned = true;
            PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .edit()
                    .putBoolean("navigation_drawer_learned", true)
                    .apply();
        }
    }

    private android.support.v7.app.ActionBar getActionBarCompat() {
        // Requires the host to be an ActionBarActivity; any other activity throws
        // ClassCastException here.
        return ((android.support.v7.app.ActionBarActivity) getActivity()).getSupportActionBar();
    }

    /**
     * The null checks let this run before onCreateView or setUp, and the callback is skipped after
     * onDetach.
     */
    void selectItem(int position) {
        currentPosition = position;
        if (drawerList != null) {
            drawerList.setItemChecked(position, true);
        }
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentContainer);
        }

        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the shared prefs.
        drawerLearned = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean("navigation_drawer_learned", false);

        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
            hasSavedState = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        drawerList = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerList.setOnItemClickListener(new DrawerItemClickListener(this));
        // Indexes 0 to 4 select entries in the drawer icon and title arrays, in that order.
        drawerItems = new ArrayList<Integer>(Arrays.asList(0, 1, 2, 3, 4));
        // Rows are inflated with the action bar's themed context.
        drawerList.setAdapter(new NavDrawerAdapter(getActionBarCompat().getThemedContext(), drawerItems));

        // Re-applies the position restored in onCreate.
        drawerList.setItemChecked(currentPosition, true);
        return drawerList;
    }

    public boolean isDrawerOpen() {
        // False before setUp, while there is no drawer layout yet.
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainer);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that onCreate reads back.
        outState.putInt("selected_navigation_drawer_position", currentPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // drawerToggle exists only after setUp, so this and onOptionsItemSelected require setUp
        // first.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button tap and opens or closes the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this the framework would not route menu item clicks, including the home button,
        // to onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; selectItem checks for null before calling it.
        callbacks = null;
    }
}
