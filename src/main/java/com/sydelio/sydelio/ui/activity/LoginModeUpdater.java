package com.sydelio.sydelio.ui.activity;

import android.view.View;

/**
 * Updates views, so it must run on the UI thread.
 */
class LoginModeUpdater implements Runnable {

    final boolean signedIn;
    final LoginActivity loginActivity;

    LoginModeUpdater(final LoginActivity loginActivity, final boolean signedIn){
        this.loginActivity = loginActivity;
        this.signedIn = signedIn;
    }

    @Override
    public void run() {
        // true binds the sign-in task handler, shows the sign-out buttons and marks resolving. false
        // binds the sign-in handler, hides them and returns to idle.
        if(signedIn) {
            loginActivity.signInButton.setOnClickListener(loginActivity.signInTaskClickListener);
            loginActivity.signOutButtons.setVisibility(View.VISIBLE);
            loginActivity.signInState = SignInActivity.STATE_RESOLVING;

        } else{
            loginActivity.signInButton.setOnClickListener(loginActivity.signInClickListener);
            loginActivity.signOutButtons.setVisibility(View.GONE);
            loginActivity.signInState = SignInActivity.STATE_IDLE;
        }
    }
}
