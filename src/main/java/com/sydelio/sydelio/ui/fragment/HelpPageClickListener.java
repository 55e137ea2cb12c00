/*
 * Sends a tap on a help page to the host activity through the fragment's listener, read at click
 * time.
 */
package com.sydelio.sydelio.ui.fragment;

import android.view.View;

class HelpPageClickListener implements View.OnClickListener {
    final HelpPageFragment fragment;

    HelpPageClickListener(HelpPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.mListener.onHelpPageClicked();
    }
}
