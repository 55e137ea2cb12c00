/*
 * Ends an expand animation by saving the expanded weight 1.0 as the base for later drags and
 * clearing the animating flag.
 */
package com.sydelio.sydelio.ui.view;

import android.view.animation.Animation;

class ExpandAnimationListener implements Animation.AnimationListener {

    final ResizeView resizeView;

    ExpandAnimationListener(ResizeView resizeView) {
        this.resizeView = resizeView;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A touch during the animation clears this flag first and saves the weight reached, which
        // must not be overwritten here.
        if (resizeView.animating) {
            resizeView.currentWeight = 1.0f;
        }
        resizeView.animating = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
