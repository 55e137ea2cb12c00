/*
 * Implemented by the host activity to hear taps on a help page.
 */
package com.sydelio.sydelio.ui.fragment;

public interface HelpFragmentListener {
    public void onHelpPageClicked();
}
