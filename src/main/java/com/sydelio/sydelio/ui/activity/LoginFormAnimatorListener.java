/*
 * Animator listener that changes the login form's visibility only when its animation ends, so the
 * form stays as it is while the animation plays.
 */
package com.sydelio.sydelio.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * showProgress true hides the login form when the animation ends. false shows it.
 */
class LoginFormAnimatorListener extends AnimatorListenerAdapter {

    final boolean showProgress;
    final LoginActivity loginActivity;

    LoginFormAnimatorListener(final LoginActivity loginActivity, final boolean showProgress){
        this.loginActivity = loginActivity;
        this.showProgress = showProgress;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // GONE rather than INVISIBLE, so the hidden form also gives up its layout space.
        loginActivity.loginForm.setVisibility(showProgress ? View.GONE : View.VISIBLE);
    }
}
