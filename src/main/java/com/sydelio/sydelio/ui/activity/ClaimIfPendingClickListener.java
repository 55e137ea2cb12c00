package com.sydelio.sydelio.ui.activity;

import android.view.View;

class ClaimIfPendingClickListener implements View.OnClickListener {

	final ViewSydelioActivity activity;

	ClaimIfPendingClickListener(ViewSydelioActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Claiming runs only while the tag is pending; other clicks do nothing.
		if (activity.sydelio.isPending()) {
			activity.submitSydelio();
		}
	}

}
