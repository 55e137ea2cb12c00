package com.sydelio.sydelio.ui.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

class ResizeGestureListener extends GestureDetector.SimpleOnGestureListener {

    final ResizeView resizeView;

    ResizeGestureListener(ResizeView resizeView) {
        this.resizeView = resizeView;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A positive velocityY is a downward fling and expands the view. Zero or upward velocity
        // collapses it.
        if (velocityY > 0) {
            resizeView.expand(0);
        } else {
            resizeView.collapse(0);
        }
        return true;
    }

    /**
     * Translate the vertical distance between the first and the current event into
     * a difference in weight. Add that weight difference to the current weight and
     * use it as the layout weight, clamped to 0.425f..1.0f.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) resizeView.getLayoutParams();
        // This is the total offset from the gesture start, not the per-event distanceY. It is
        // added to currentWeight, which stays at the drag-start value. For example, 300 px down on
        // a 2000 px screen adds 0.15.
        double pixelDistance = e2.getY() - e1.getY();
        float weightDistance = (float) pixelDistance / (resizeView.screenHeight);

        float newWeight = resizeView.currentWeight + weightDistance;
        // The weight is kept within 0.425..1.0.
        if (newWeight < 0.425f) {
            params.weight = 0.425f;
        } else if (newWeight > 1.0f) {
            params.weight = 1.0f;
        } else {
            params.weight = newWeight;
        }
        resizeView.setLayoutParams(params);
        return true;
    }
}
