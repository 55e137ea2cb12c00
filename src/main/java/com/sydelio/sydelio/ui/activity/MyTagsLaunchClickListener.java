/*
 * Points the splash screen's next intent at MyTagsActivity and launches it; unlike the camera
 * launch, no intent flags are set.
 */
package com.sydelio.sydelio.ui.activity;

import android.content.Intent;
import android.view.View;

class MyTagsLaunchClickListener implements View.OnClickListener {

	final SplashScreenActivity activity;

	MyTagsLaunchClickListener(SplashScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.nextIntent = new Intent(activity, MyTagsActivity.class);
		activity.launchNext();
	}

}
