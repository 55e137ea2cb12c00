/*
 * On any click, dismisses the confirmation dialog and then finishes the help screen.
 */
package com.sydelio.sydelio.ui.activity;

import android.view.View;

import com.sydelio.sydelio.ui.dialog.ConfirmDialog;

class DismissAndFinishListener implements View.OnClickListener {

	final ConfirmDialog dialog;
	final HelpActivity activity;
	
	DismissAndFinishListener(final HelpActivity activity, final ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		dialog.dismiss();
		activity.finish();
	}		
}
