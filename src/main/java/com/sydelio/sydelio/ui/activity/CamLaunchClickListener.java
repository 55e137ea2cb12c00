/*
 * Sets the splash screen's next intent to open CamActivity, then has the splash screen launch that
 * intent.
 */
package com.sydelio.sydelio.ui.activity;

import android.content.Intent;
import android.view.View;

class CamLaunchClickListener implements View.OnClickListener {

	final SplashScreenActivity activity;

	CamLaunchClickListener(SplashScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.nextIntent = new Intent(activity, CamActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a CamActivity that is already in the task and drops
		// anything above it, instead of stacking a second copy.
		activity.nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.launchNext();
	}

}
