package com.sydelio.sydelio.ui.activity;

import android.view.View;

import com.sydelio.sydelio.ui.dialog.ConfirmDialog;

class SaveChangesClickListener implements View.OnClickListener {

	final ConfirmDialog dialog;
	final EditSydelioActivity activity;
	
	SaveChangesClickListener(final EditSydelioActivity activity, final ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		// The dialog is dismissed first so it is not left on screen while the save runs.
		dialog.dismiss();
		activity.updateSydelio();
	}		
}
