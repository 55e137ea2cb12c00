/*
 * When the dialog is dismissed, reports a cancelled result to the caller and closes the
 * ViewSydelioActivity.
 */
package com.sydelio.sydelio.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;

class CancelResultOnDismissListener implements DialogInterface.OnDismissListener {

	final ViewSydelioActivity activity;

	CancelResultOnDismissListener(ViewSydelioActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The result has to be set before finish for the caller to receive RESULT_CANCELED.
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}

}
