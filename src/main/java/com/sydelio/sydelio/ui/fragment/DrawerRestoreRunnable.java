/*
 * Brings the drawer toggle's indicator in line with the drawer's current open or closed state.
 */
package com.sydelio.sydelio.ui.fragment;

class DrawerRestoreRunnable implements Runnable {
    final NavigationDrawerFragment fragment;

    DrawerRestoreRunnable(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.drawerToggle.syncState();
    }
}
