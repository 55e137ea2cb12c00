/*
 * Shows the state message after ResizeView.setHasContent(false) posts it with a 200 ms delay.
 */
package com.sydelio.sydelio.ui.view;

import android.view.View;
import android.widget.TextView;

class ShowMessageRunnable implements Runnable {

    final ResizeView resizeView;

    final TextView textView;

    ShowMessageRunnable(ResizeView resizeView, TextView textView) {
        this.resizeView = resizeView;
        this.textView = textView;
    }

    @Override
    public void run() {
        // Uses the single fade-in animation that ResizeView loads when it is created.
        textView.startAnimation(resizeView.fadeInAnimation);
        textView.setVisibility(View.VISIBLE);
    }
}
