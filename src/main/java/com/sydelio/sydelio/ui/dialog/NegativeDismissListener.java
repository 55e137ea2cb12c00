/*
 * Click listener that dismisses its ConfirmDialog; setButtons uses it when the second button has
 * no listener.
 */
package com.sydelio.sydelio.ui.dialog;

import android.view.View;

class NegativeDismissListener implements View.OnClickListener {
  final ConfirmDialog dialog;
  
  NegativeDismissListener(ConfirmDialog dialog) {
    this.dialog = dialog;
  }
  
  @Override
  public void onClick(View v) {
    dialog.dismiss();
  }
}
