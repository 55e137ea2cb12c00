package com.sydelio.sydelio.ui.activity;

import android.view.View;

/**
 * Updates views, so it must run on the UI thread.
 */
class LoginModeUpdater implements Runnable {

    final boolean visible;
    final LoginActivity loginActivity;

    LoginModeUpdater(final LoginActivity loginActivity, final boolean visible){
        this.loginActivity = loginActivity;
        this.visible = visible;
    }

    @Override
    public void run() {
        // true binds the sign-in handler, shows the sign-out buttons and marks resolving. false
        // binds the sign-in handler, hides them and returns to idle.
        if(visible) {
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
