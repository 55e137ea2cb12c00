package com.sydelio.sydelio.ui.activity;

import android.view.View;

class ShareIfReadyClickListener implements View.OnClickListener {

	final ViewSydelioActivity activity;

	ShareIfReadyClickListener(ViewSydelioActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Sharing runs only while the tag is pending; other clicks do nothing.
		if (activity.sydelio.isPending()) {
			activity.submitSydelio();
		}
	}

}
