/*
 * Builds a confirm-style alert inside SydelioDialog's width-limited frame. The alert layout is
 * inflated once, and setTitle, setMessage and setButtons fill its fields; the message, button bar
 * and content frame are made visible only by their setters. setContentView is overridden so
 * callers' views go into the alert's inner content frame rather than replacing the alert.
 */
package com.sydelio.sydelio.ui.dialog;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydelio.sydelio.R;

public class ConfirmDialog extends SydelioDialog {

  View dialogView;
  
  public ConfirmDialog(Context context, Display display) {
    super(context, display);
    dialogView = getLayoutInflater().inflate(R.layout.dialog_sydelio_alert, null);
    // Calls the parent version directly so the alert layout lands in SydelioDialog's mainLayout.
    // This class's own override would try to add the layout into its own contentView frame.
    super.setContentView(dialogView);
  }

  public void setTitle(String title) {
    ((TextView)dialogView.findViewById(R.id.title)).setText(title);
  }
  
  public void setButtons(String title1, String title2, View.OnClickListener click1, View.OnClickListener click2) {
    Button button1 = (Button)dialogView.findViewById(R.id.button1);
    Button button2 = (Button)dialogView.findViewById(R.id.button2);
    LinearLayout buttonBar = (LinearLayout)dialogView.findViewById(R.id.buttonBar);
    button1.setText(title1);
    button2.setText(title2);
    // A null listener falls back to one that only dismisses the dialog, so either button can be
    // given no handler.
    if (click1 != null) button1.setOnClickListener(click1);
    else button1.setOnClickListener(new PositiveDismissListener(this));
    if (click2 != null) button2.setOnClickListener(click2);
    else button2.setOnClickListener(new NegativeDismissListener(this));
    buttonBar.setVisibility(View.VISIBLE);
  }
  
  public void setMessage(String msg) {
    TextView messageView = (TextView)dialogView.findViewById(R.id.messageView);
    messageView.setText(msg);
    messageView.setVisibility(View.VISIBLE);
  }
  
  @Override
  public void setContentView(View view) {
    // Each call adds another child to the frame, so repeated calls stack views rather than
    // replacing them.
    FrameLayout content = (FrameLayout)dialogView.findViewById(R.id.contentView);
    content.addView(view);
    content.setVisibility(View.VISIBLE);
  }
  
}
