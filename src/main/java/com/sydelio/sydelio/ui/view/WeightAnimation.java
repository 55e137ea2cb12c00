package com.sydelio.sydelio.ui.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Animation that changes the weight of a {@link ResizeView}.
 */
class WeightAnimation extends Animation {

    /** The Resize view. */
    final ResizeView resizeView;

    /** The start weight. */
    private final float startWeight;

    /** The weight difference. */
    private final float weightDelta;

    /**
     Creates an animation that changes the weight of a {@link ResizeView}.

     @param resizeView
     the resize view
     @param startWeight
     the starting weight
     @param endWeight
     the ending weight
     */
    public WeightAnimation(ResizeView resizeView, float startWeight, float endWeight) {
        this.resizeView = resizeView;
        this.startWeight = startWeight;
        // Each frame is start plus delta times progress. From 1.0 to 0.425 the delta is -0.575, so
        // at halfway the weight is 0.7125.
        weightDelta = endWeight - startWeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) resizeView.getLayoutParams();
        // The view's own params object is mutated and reassigned, which requests a relayout each
        // frame.
        params.weight = startWeight + weightDelta * interpolatedTime;
        resizeView.setLayoutParams(params);
    }

    @Override
    public boolean willChangeBounds() {
        // This returns true because changing the weight changes the view's layout size.
        return true;
    }

}
