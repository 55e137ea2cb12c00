/*
 * Adds a scaled rendering of the hash figure, stored in the inherited bitmap field.
 * getScaledBitmap and getBitmap therefore return the same image, and clearBitmap drops it for
 * both.
 */
package com.sydelio.sydelio.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.sydelio.sydelio.util.FigureRenderer;

import org.json.JSONObject;

public class BitmapSydelio extends Sydelio {
    public BitmapSydelio(JSONObject data) {
        super(data);
    }

    public void loadBitmap(Context context, int span) {
        bitmap = FigureRenderer.renderFigureScaled(context, getHash(), span);
    }

    public void clearBitmap() {
        bitmap = null;
    }

    public Bitmap getScaledBitmap() {
        return bitmap;
    }
}
