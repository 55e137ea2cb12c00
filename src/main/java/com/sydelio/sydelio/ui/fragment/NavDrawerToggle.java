package com.sydelio.sydelio.ui.fragment;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Both overridden callbacks mark the drawer learned and call e() on h(), only while fragment.l()
 * is true.
 */
class NavDrawerToggle extends android.support.v4.app.a {
    final NavigationDrawerFragment fragment;

    NavDrawerToggle(NavigationDrawerFragment fragment, Activity activity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.fragment = fragment;
    }

    /**
     * Same handling as b(View), so whichever fires first sets the learned flag.
     */
    @Override
    public void a(View drawerView) {
        super.a(drawerView);

        if (this.fragment.l()) {
            this.fragment.markDrawerLearned();
            this.fragment.h().e();
        }
    }

    @Override
    public void b(View drawerView) {
        super.b(drawerView);
        if (this.fragment.l()) {
            this.fragment.markDrawerLearned();
            this.fragment.h().e();
        }
    }
}
