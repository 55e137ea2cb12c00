/*
 * Click listener that dismisses its ConfirmDialog; setButtons uses it when the first button has no
 * listener.
 */
package com.sydelio.sydelio.ui.dialog;

import android.view.View;

class PositiveDismissListener implements View.OnClickListener {
  final ConfirmDialog dialog;
  
  PositiveDismissListener(ConfirmDialog dialog) {
    this.dialog = dialog;
  }
  
  @Override
  public void onClick(View v) {
    dialog.dismiss();
  }
}
