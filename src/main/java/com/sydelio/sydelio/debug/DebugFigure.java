/*
 * Holds a named, described bitmap for debug output; only the bitmap has a getter, and the
 * no-argument constructor leaves all three fields null.
 */
package com.sydelio.sydelio.debug;

import android.graphics.Bitmap;

public class DebugFigure {
    private Bitmap bitmap;
    private String description;
    private String name;

    public DebugFigure() {

    }

    public DebugFigure(String name, String description, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.description = description;
        this.name = name;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
