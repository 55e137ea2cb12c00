/*
 * Carries out a drawer selection: it starts the screen for the chosen position, fades between
 * screens, and closes the current screen in most cases. Positions 0 to 4 map to camera, recent
 * tags, my tags, sign-out and help.
 */
package com.sydelio.sydelio.ui.activity;

import android.content.Intent;

import com.sydelio.sydelio.R;

class NavigationRunnable implements Runnable {

	final NavigationBaseActivity activity;
	final int item;
	final int previousItem;

	NavigationRunnable(NavigationBaseActivity activity, int item,
			int previousItem) {
		this.activity = activity;
		this.item = item;
		this.previousItem = previousItem;
	}

	@Override
	public void run() {

		// start new activity
		Intent intent;
		// A position outside 0 to 4 starts nothing, but the transition and the finish below still
		// run.
		switch (item) {
		case 0:
			intent = new Intent(activity, CamActivity.class);
			// NEW_TASK with CLEAR_TOP brings an existing camera screen forward and removes the
			// activities above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			break;
		case 1:
			intent = new Intent(activity, RecentTagsActivity.class);
			activity.startActivity(intent);
			break;
		case 2:
			intent = new Intent(activity, MyTagsActivity.class);
			activity.startActivity(intent);
			break;
		case 3:
			// Sign-out builds no intent here; redirectToLogin does that work.
			activity.redirectToLogin("Signed out");
			break;
		case 4:
			intent = new Intent(activity, HelpActivity.class);
			activity.startActivity(intent);
			break;
		}

		// transition
		activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		// finish previous
		if (previousItem != 0 && item != 4) {
			// The current screen stays open only when leaving the camera (previous 0) or opening
			// help (item 4); for example, going from recent tags (1) to my tags (2) finishes
			// recent tags.
			activity.finish();
		}
	}

}
