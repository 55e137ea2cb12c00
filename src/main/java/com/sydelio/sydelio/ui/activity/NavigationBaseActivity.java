/*
 * Base class for screens that share a navigation drawer. It sets a drawer layout as the content
 * view, wires up the drawer fragment, and turns item selections into a delayed NavigationRunnable.
 * Because setContentView is overridden, a subclass's own layout is inflated into the frame with id
 * container inside that drawer layout. initNavigation must therefore run before any subclass calls
 * setContentView, since the container exists only after it.
 */
package com.sydelio.sydelio.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.widget.FrameLayout;

import com.sydelio.sydelio.R;
import com.sydelio.sydelio.ui.fragment.NavigationDrawerCallbacks;
import com.sydelio.sydelio.ui.fragment.NavigationDrawerFragment;

public abstract class NavigationBaseActivity extends PurchaseActivity implements
		NavigationDrawerCallbacks {

	private NavigationDrawerFragment drawerFragment;
	private Handler handler;

	/**
	 * Must be called from sub-class onCreate. Cannot call setContentView till
	 * this is called.
	 * 
	 * @param savedInstanceState
	 * @param overlay
	 */
	protected void initNavigation(Bundle savedInstanceState, boolean overlay) {
		// The parent onCreate is called from here, so a subclass that calls initNavigation instead
		// of super.onCreate still runs PurchaseActivity's setup.
		super.onCreate(savedInstanceState);
		if (overlay) {
			// super.setContentView bypasses the override below, which would otherwise inflate into
			// a container that does not exist yet.
			super.setContentView(R.layout.activity_nav_overlay);
		} else {
			super.setContentView(R.layout.activity_nav);
		}
		drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		drawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));
		// The Handler binds to the thread running onCreate, so posted navigation runs on the UI
		// thread.
		handler = new Handler();
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		int currentNav = currentNavIndex();
		// Picking the screen that is already shown does nothing; any other pick runs 150
		// milliseconds later.
		if (position != currentNav) {
			handler.postDelayed(new NavigationRunnable(this, position,
					currentNav), 150);
		}
	}

	public abstract int currentNavIndex();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initNavigation(savedInstanceState, false);
	}

	@Override
	public void setContentView(int layoutResId) {
		// Before initNavigation no drawer layout is set, so there is no container to inflate into.
		FrameLayout container = (FrameLayout) findViewById(R.id.container);
		getLayoutInflater().inflate(layoutResId, container);
	}

	protected boolean isNavDrawerOpen() {
		// Returns false until the drawer fragment has been set up.
		return drawerFragment != null ? drawerFragment.isDrawerOpen() : false;
	}

}
