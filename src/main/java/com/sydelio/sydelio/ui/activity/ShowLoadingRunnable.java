/*
 * Shows the progress indicator only if requestLock has no free permits when this runs, so a
 * request that has already finished never shows it.
 */
package com.sydelio.sydelio.ui.activity;

import android.view.View;

class ShowLoadingRunnable implements Runnable {

	final ViewSydelioActivity activity;

	ShowLoadingRunnable(ViewSydelioActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.requestLock.availablePermits() == 0) {
			activity.progressIndicator.setVisibility(View.VISIBLE);
		}
	}

}
