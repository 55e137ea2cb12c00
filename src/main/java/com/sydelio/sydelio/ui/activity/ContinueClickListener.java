/*
 * Button handler that reports finished recognition to its CamActivity by calling
 * onRecognitionDone(true).
 */
package com.sydelio.sydelio.ui.activity;

import android.view.View;

class ContinueClickListener implements View.OnClickListener {
    final CamActivity camActivity;

    ContinueClickListener(CamActivity camActivity) {
        this.camActivity = camActivity;
    }

    @Override
    public void onClick(View v) {
        camActivity.onRecognitionDone(true);
    }
}
