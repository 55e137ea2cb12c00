/*
 * Click listener with no state of its own that hands each tap straight to the login activity.
 */
package com.sydelio.sydelio.ui.activity;

import android.view.View;

class RevokeAccessClickListener implements View.OnClickListener {
	
	final LoginActivity activity;
	
	RevokeAccessClickListener(final LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		// Forwards the revoke-access click to the activity.
		activity.revokeAccess();
	}
}
