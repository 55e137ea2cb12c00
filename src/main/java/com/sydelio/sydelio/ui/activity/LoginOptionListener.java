package com.sydelio.sydelio.ui.activity;

import android.view.View;

class LoginOptionListener implements View.OnClickListener {
	
	final LoginActivity activity;
	
	LoginOptionListener(final LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		// Forwards the option click to the activity.
		activity.signOut();
	}
	
}
