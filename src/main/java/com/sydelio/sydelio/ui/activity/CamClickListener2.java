package com.sydelio.sydelio.ui.activity;

import android.view.View;

/**
 * Reports recognition as done (true) to the camera screen on click.
 */
class CamClickListener2 implements View.OnClickListener {
    final CamActivity camActivity;

    CamClickListener2(CamActivity camActivity) {
        this.camActivity = camActivity;
    }

    @Override
    public void onClick(View v) {
        camActivity.onRecognitionDone(true);
    }
}
