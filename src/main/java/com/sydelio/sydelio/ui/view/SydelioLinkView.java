/*
 * A container view that inflates the link_view layout into itself, whether it is built in code or
 * from XML.
 */
package com.sydelio.sydelio.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.sydelio.sydelio.R;

public class SydelioLinkView extends RelativeLayout {
    public SydelioLinkView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public SydelioLinkView(Context context, AttributeSet attributeSet) {
        // The XML constructor passes default style 0 and inflates the same layout.
        super(context, attributeSet, 0);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        // Passing this view as the root adds the layout's views as its children.
        inflate(context, R.layout.link_view, this);
    }
}
