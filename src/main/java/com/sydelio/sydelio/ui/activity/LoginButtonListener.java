package com.sydelio.sydelio.ui.activity;

import android.view.View;

class LoginButtonListener implements View.OnClickListener {
	
	final LoginActivity activity;
	
	LoginButtonListener(final LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		// Forwards the login button click to the activity.
		activity.startSignInTask();
	}
	
}
