package com.sydelio.sydelio.camera;

/**
 * Screen size over preview size, to draw preview coordinates on the screen.
 */
public class ScaleFactor {
    public final float scaleX;
    public final float scaleY;

    ScaleFactor(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }
}
