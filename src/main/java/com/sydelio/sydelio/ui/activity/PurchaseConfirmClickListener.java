/*
 * When the purchase is confirmed, dismisses the dialog, shows the progress bar, marks the activity
 * busy, and installs a new SydelioPurchaser for the current Sydelio as the activity's result
 * delegate.
 */
package com.sydelio.sydelio.ui.activity;

import android.view.View;

import com.sydelio.sydelio.purchase.SydelioPurchaser;
import com.sydelio.sydelio.ui.dialog.ConfirmDialog;

class PurchaseConfirmClickListener implements View.OnClickListener {

	final ConfirmDialog dialog;
	final EditSydelioActivity activity;
	
	PurchaseConfirmClickListener(final EditSydelioActivity activity, final ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		dialog.dismiss();
		activity.progressBar.setVisibility(View.VISIBLE);
		activity.setBusy(true);
		activity.activityResultDelegate = new SydelioPurchaser(activity, activity);
		activity.activityResultDelegate.setSydelio(activity.sydelio);
	}		
}
