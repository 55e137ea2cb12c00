package com.sydelio.sydelio.ui.activity;

import android.view.View;

import com.sydelio.sydelio.ui.dialog.ConfirmDialog;

class DialogRetryListener implements View.OnClickListener {

	final ConfirmDialog dialog;
	final EditSydelioActivity activity;
	
	DialogRetryListener(final EditSydelioActivity activity, final ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		// The dialog is dismissed first so it is not left on screen while the retry runs.
		dialog.dismiss();
		activity.updateSydelio();
	}		
}
