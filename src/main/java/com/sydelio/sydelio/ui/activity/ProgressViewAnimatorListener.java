/*
 * Animation-end callback for LoginActivity's progress view. The view is set to VISIBLE or GONE, as
 * fixed by the constructor flag, only once the animation has finished.
 */
package com.sydelio.sydelio.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ProgressViewAnimatorListener extends AnimatorListenerAdapter {
    final boolean visible;
    final LoginActivity loginActivity;

    ProgressViewAnimatorListener(final LoginActivity loginActivity, final boolean visible){
        this.loginActivity = loginActivity;
        this.visible = visible;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        loginActivity.progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
