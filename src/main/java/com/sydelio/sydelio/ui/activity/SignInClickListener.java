package com.sydelio.sydelio.ui.activity;

import android.view.View;

class SignInClickListener implements View.OnClickListener {
	
	final LoginActivity activity;
	
	SignInClickListener(final LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		// Forwards the sign-in click to the activity.
		activity.signIn();
	}
	
}
