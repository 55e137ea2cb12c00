/*
 * Hides the view passed in at construction, not the clicked view, and then asks the CamActivity to
 * drop its shared item.
 */
package com.sydelio.sydelio.ui.activity;

import android.view.View;

class CamHideViewClickListener implements View.OnClickListener {

	final CamActivity activity;
	final View view;

	CamHideViewClickListener(CamActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		view.setVisibility(View.GONE);
		activity.clearSharedItem();
	}

}
