package com.sydelio.sydelio.ui.activity;

import android.view.View;

class SignOutClickListener implements View.OnClickListener {
	
	final LoginActivity activity;
	
	SignOutClickListener(final LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		// Forwards the sign-out click to the activity.
		activity.signOut();
	}
	
}
