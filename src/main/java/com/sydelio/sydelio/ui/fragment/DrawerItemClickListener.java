/*
 * Forwards a tapped drawer row's position to the fragment's selectItem, which records it, checks
 * the row, closes the drawer and notifies the host.
 */
package com.sydelio.sydelio.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

class DrawerItemClickListener implements AdapterView.OnItemClickListener {
    final NavigationDrawerFragment fragment;

    DrawerItemClickListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        this.fragment.selectItem(position);
    }
}
