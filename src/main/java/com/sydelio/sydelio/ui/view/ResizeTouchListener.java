/*
 * Handles each touch on a ResizeView: it stops any running weight animation, passes the event to
 * the gesture detector, and on release snaps the view to collapsed or expanded.
 */
package com.sydelio.sydelio.ui.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

class ResizeTouchListener implements View.OnTouchListener {

    final ResizeView resizeView;

    ResizeTouchListener(ResizeView resizeView) {
        this.resizeView = resizeView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Stopping the animation keeps the weight it reached as the base for scrolling.
        if (resizeView.animating) {
            resizeView.animating = false;
            resizeView.clearAnimation();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) resizeView.getLayoutParams();
            resizeView.currentWeight = params.weight;
        }
        // A fling starts an animation here, which sets animating and skips the snap below.
        resizeView.gestureDetector.onTouchEvent(motionEvent);
        // on touch up, check if the view has been moved or not, if it's not been moved then it's a click, else it's a drag.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP && !resizeView.animating) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) resizeView.getLayoutParams();
            // A change under 0.01 from the base weight counts as a tap, not a drag.
            boolean moved = !(Math.abs(params.weight - resizeView.currentWeight) < 0.01);
            // Collapse wins when the weight is nearer 0.425, with a 0.1 bias; at 0.75, 0.325 <
            // 0.35, so it collapses.
            if ((params.weight - 0.425f) < (1.0f - params.weight) + 0.1f) {
                if (moved) {
                    resizeView.collapse(0);
                } else {
                    resizeView.setWeight(0.425f);
                }
            } else {
                if (moved) {
                    resizeView.expand(0);
                } else {
                    resizeView.setWeight(1.0f);
                }
            }
        }
        return true;
    }
}
