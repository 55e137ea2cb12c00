package com.sydelio.sydelio.ui.activity;

import android.view.View;

/**
 * Forwards any click on the view to the activity's purchase dialog.
 */
class PurchaseDialogClickListener implements View.OnClickListener {

	final EditSydelioActivity activity;
	
	PurchaseDialogClickListener(final EditSydelioActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		activity.showPurchaseDialog();
	}		
}
