/*
 * Turns a ShapeHash into a picture: its cells become unit line segments on a triangular grid,
 * scaled so the larger side fits a requested size, and are stroked in black onto a transparent
 * bitmap. renderFigureScaled then uses that bitmap as an alpha mask over a background image picked
 * from a resource array by the hash, so the background shows only where strokes are.
 * getBackgroundColor picks a color from a parallel resource array the same way, through the hash's
 * lengthModulo over the array length.
 */
package com.sydelio.sydelio.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.sydelio.sydelio.R;
import com.sydelio.sydelio.hashing.ShapeHash;
import com.sydelio.sydelio.hashing.geometry.Cell;
import com.sydelio.sydelio.hashing.geometry.InvalidHashException;

import java.util.Set;

public class FigureRenderer {

    /**
     * Render figure with default size
     */
    public static Bitmap renderFigure(Context ctx, ShapeHash shapeHash) {
        // 400 is the side of the square the figure is fitted into; the returned bitmap is larger
        // by the stroke padding.
        return renderFigureScaled(ctx, shapeHash, 400);
    }

    /**
     * Render figure with given size
     */
    public static Bitmap renderFigureScaled(Context ctx, ShapeHash shapeHash, int size) {
        Bitmap figureBmp;
        try {
            figureBmp = drawFigureBitmap(shapeHash, size);
        }catch (InvalidHashException e){
            e.printStackTrace();
            // An invalid hash yields null, so callers must check the result.
            return null;
        }
        Bitmap background = loadBackground(ctx, shapeHash);
        // The background is stretched to exactly the mask's size, padding included, without
        // keeping its aspect ratio.
        Bitmap scaled = Bitmap.createScaledBitmap(background, figureBmp.getWidth(), figureBmp.getHeight(), true);
        background.recycle();
        Canvas c = new Canvas(scaled);
        scaled.setHasAlpha(true);
        Paint p = new Paint();
        p.setAntiAlias(true);
        // DST_IN keeps the background pixels weighted by the figure's alpha, so transparent areas
        // become transparent and the strokes show the background texture.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        c.drawBitmap(figureBmp, 0, 0, p);
        // Both intermediate bitmaps are recycled here; only the masked result is returned to the
        // caller.
        figureBmp.recycle();
        return scaled;
    }

    /**
     * Draw geometric figure from hash conditioned by resolution.
     */
    public static Bitmap drawFigureBitmap(ShapeHash shapeHash, int minSize) throws InvalidHashException{
        Set<Cell> cellSet = shapeHash.toPoints();
        //center point direction to rendering directions
        double[][] dirs = {
                {1, 0},
                {0.5, -0.8660254},
                {-0.5, -0.8660254}
        };

        //borders of figure
        double left, right, top, bot;
        // Bounds start at plus or minus 1000 so the first segment inside that range replaces them.
        left = top = 1000;
        right = bot = -1000;
        double[][] segments = new double[cellSet.size()][4];
        int i = 0;
        for (Cell cell : cellSet) {
            //transform to second axes to draw
            double x1 = cell.x + cell.y * 0.5;
            double y1 = -cell.y * 0.8660254;
            double x2 = x1 + dirs[cell.type][0];
            double y2 = y1 + dirs[cell.type][1];
            double _x1 = Math.min(x1, x2);
            double _x2 = Math.max(x1, x2);
            double _y1 = Math.min(y1, y2);
            double _y2 = Math.max(y1, y2);
            if (_x1 < left) left = _x1;
            if (_x2 > right) right = _x2;
            if (_y1 < top) top = _y1;
            if (_y2 > bot) bot = _y2;
            segments[i] = new double[]{x1, y1, x2, y2};
            i++;
        }

        //size of figure
        double hSize = right - left;
        double vSize = bot - top;

        //size of rendering
        int h = minSize;
        int v = minSize;
        double k;
        //conditioner to fit render square
        if (h / hSize < v / vSize) {
            k = h / hSize;
            v = (int)(vSize * k);
        } else {
            k = v / vSize;
            h = (int)(hSize * k);
        }

        //center offset
        double cx = 0 - left;
        double cy = 0 - top;
        // Stroke width is k/10, raised to at least 2, then capped at max(h, v)/64; the cap is
        // applied last, so for minSize 100 the width ends up 1.
        int width = (int)(k/10);
        width = width < 2 ? 2 : width;
        width = width > (Math.max(h, v) / 64) ? (Math.max(h, v) / 64) : width;
        // Padding of twice the stroke width on every side keeps round caps inside the bitmap:
        // width 6 gives padding 12 and a 424 by 224 bitmap.
        int padding = width * 2;
        Bitmap bmp = Bitmap.createBitmap(h + padding * 2, v + padding * 2, Bitmap.Config.ARGB_8888);
        bmp.setHasAlpha(true);
        Canvas canvas = new Canvas(bmp);
        // Alpha 0, so the white channels do not show; uncovered pixels stay transparent for the
        // DST_IN mask.
        int color = Color.argb(0, 255, 255, 255);
        canvas.drawColor(color);

        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setAntiAlias(true);
        p.setStrokeWidth(width);
        for (i = 0; i < cellSet.size(); i++) {
            // Shifts so the left and top bounds land at 0, scales by k, then offsets by the
            // padding; casting to int truncates toward zero.
            int _x1 = (int)((segments[i][0] + cx) * k) + padding;
            int _y1 = (int)((segments[i][1] + cy) * k) + padding;
            int _x2 = (int)((segments[i][2] + cx) * k) + padding;
            int _y2 = (int)((segments[i][3] + cy) * k) + padding;
            canvas.drawLine(_x1, _y1, _x2, _y2, p);
        }
        return bmp;
    }

    /**
     * Get color of figure background.
     */
    public static int getBackgroundColor(Context ctx, ShapeHash shapeHash) {
        TypedArray arr = ctx.getResources().obtainTypedArray(R.array.sydelio_background_colors);
        // The index comes from the hash via lengthModulo, so one hash keeps one color; Color.WHITE
        // is returned when the entry holds no color.
        int index = shapeHash.lengthModulo(arr.length());
        int res =  arr.getInt(index, Color.WHITE);
        arr.recycle();
        return res;
    }

    /**
     * Loads custom background from drawable resource selected by hash
     */
    private static Bitmap loadBackground(Context ctx, ShapeHash shapeHash) {
        TypedArray arr = ctx.getResources().obtainTypedArray(R.array.sydelio_backgrounds);
        int i = shapeHash.lengthModulo(arr.length());
        // A missing entry gives resource id -1 to decodeResource.
        Bitmap b = BitmapFactory.decodeResource(ctx.getResources(), arr.getResourceId(i, -1));
        arr.recycle();
        return b;
    }
}
