/*
 * Base dialog using the DialogStyle theme without a title bar, wrapping all content in a frame
 * three quarters of the display width.
 */
package com.sydelio.sydelio.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.sydelio.sydelio.R;

public class SydelioDialog extends Dialog {
  
  public SydelioDialog(Context context, Display display) {
    super(context, R.style.DialogStyle);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    
    /* Calculate and apply width. */
    int width;
    // Older versions only offer the deprecated getWidth; newer ones fill a Point through getSize.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) width = display.getWidth();
    else {
      Point size = new Point();
      display.getSize(size);
      width = size.x;
    }
    
    View customView = getLayoutInflater().inflate(R.layout.dialog_sydelio, null);
    // The frame layout goes in through the parent Dialog method, because this class's own override
    // only adds views into that frame.
    super.setContentView(customView);
    // On a 1080-pixel-wide display the frame is 810 pixels wide, and its height follows the
    // content.
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(3 * width / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
    findViewById(R.id.mainLayout).setLayoutParams(layoutParams);
  }
  
  @Override
  public void setContentView(View view) {
    FrameLayout layout = (FrameLayout)findViewById(R.id.mainLayout);
    // Views are added, not swapped, so several calls stack inside mainLayout.
    layout.addView(view);
  }
  
}
