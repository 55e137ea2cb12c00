package com.sydelio.sydelio.ui.activity;

import android.view.View;

class SignInTaskClickListener implements View.OnClickListener {
	
	final LoginActivity activity;
	
	SignInTaskClickListener(final LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		// Starts the token fetch that signs in with the server.
		activity.startSignInTask();
	}
	
}
