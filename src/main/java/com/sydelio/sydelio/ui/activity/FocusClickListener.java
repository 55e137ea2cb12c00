package com.sydelio.sydelio.ui.activity;

import android.view.View;

/** Handles click events. */
class FocusClickListener implements View.OnClickListener {
	
	final CamActivity activity;
	
	FocusClickListener(final CamActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		// Clicks made while the camera is not open are dropped, not queued.
		if (activity.cameraManager.isOpen()) {
			activity.cameraManager.requestFocus();
		}
	}
}
