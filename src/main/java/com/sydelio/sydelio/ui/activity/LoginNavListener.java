package com.sydelio.sydelio.ui.activity;

import android.view.View;

class LoginNavListener implements View.OnClickListener {
	
	final LoginActivity activity;
	
	LoginNavListener(final LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		// Forwards the navigation click to the activity.
		activity.signIn();
	}
	
}
