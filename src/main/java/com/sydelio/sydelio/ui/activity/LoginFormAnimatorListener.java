package com.sydelio.sydelio.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * visible true hides the login form when the animation ends. false shows it.
 */
class LoginFormAnimatorListener extends AnimatorListenerAdapter {

    final boolean visible;
    final LoginActivity loginActivity;

    LoginFormAnimatorListener(final LoginActivity loginActivity, final boolean visible){
        this.loginActivity = loginActivity;
        this.visible = visible;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        loginActivity.loginForm.setVisibility(visible ? View.GONE : View.VISIBLE);
    }
}
