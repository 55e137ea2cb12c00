package com.sydelio.sydelio.ui.activity;

import android.view.View;

class LoginHelpListener implements View.OnClickListener {
	
	final LoginActivity activity;
	
	LoginHelpListener(final LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		// Forwards the help click to the activity.
		activity.revokeAccess();
	}
}
