/*
 * Confirm-dialog button handler that, when clicked, closes the dialog and has the view activity
 * delete the tag it shows.
 */
package com.sydelio.sydelio.ui.activity;

import android.view.View;

import com.sydelio.sydelio.ui.dialog.ConfirmDialog;

class DeleteSydelioClickListener implements View.OnClickListener {

	final ViewSydelioActivity activity;
	final ConfirmDialog dialog;

	DeleteSydelioClickListener(ViewSydelioActivity activity, ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		// Dismissed first, so the delete starts with no dialog showing.
		dialog.dismiss();
		activity.deleteSydelio();
	}

}
