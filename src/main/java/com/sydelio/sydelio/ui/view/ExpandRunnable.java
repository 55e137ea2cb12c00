/*
 * Runs an expand that ResizeView.expand posted with a delay.
 */
package com.sydelio.sydelio.ui.view;

import android.widget.LinearLayout;

class ExpandRunnable implements Runnable {

    final ResizeView resizeView;

    final LinearLayout.LayoutParams params;

    ExpandRunnable(ResizeView resizeView, LinearLayout.LayoutParams params) {
        this.resizeView = resizeView;
        this.params = params;
    }

    @Override
    public void run() {
        // The start weight is read from the stored params when this runs, not when it was posted.
        resizeView.animateToExpanded(params.weight);
    }
}
