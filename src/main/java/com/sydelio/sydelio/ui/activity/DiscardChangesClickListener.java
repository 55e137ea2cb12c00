package com.sydelio.sydelio.ui.activity;

import android.app.Activity;
import android.view.View;

import com.sydelio.sydelio.ui.dialog.ConfirmDialog;

class DiscardChangesClickListener implements View.OnClickListener {

	final ConfirmDialog dialog;
	final EditSydelioActivity activity;
	
	DiscardChangesClickListener(final EditSydelioActivity activity, final ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		dialog.dismiss();
		// The changes are not saved; without a purchase in this visit the caller receives RESULT_CANCELED.
		if (!activity.saved) {
			activity.setResult(Activity.RESULT_CANCELED);
		} else {
			activity.setResult(Activity.RESULT_OK);
			activity.getSydelioApplication().setCurrentSydelio(activity.sydelio);
		}
		// setResult and clearSharedItem must both happen before finish for the caller to see the result.
		activity.clearSharedItem();
		activity.finish();
	}		
}
