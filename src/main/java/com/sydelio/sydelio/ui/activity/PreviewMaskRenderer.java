/*
 * Draws a translucent trapezoid with a shadow into a bitmap that is as wide as the screen and
 * one-sixteenth of its height. It then posts a BackgroundSetter to the status view, so the bitmap
 * becomes that view's background on the UI thread.
 */
package com.sydelio.sydelio.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.FillType;
import android.graphics.Point;

import com.sydelio.sydelio.R;

class PreviewMaskRenderer implements Runnable {
	final CamActivity activity;

	PreviewMaskRenderer(final CamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(2);
		paint.setColor(activity.getResources().getColor(
				R.color.translucent_preview_mask));
		paint.setStyle(Style.FILL);
		paint.setShadowLayer(4, 0, 0,
				activity.getResources().getColor(R.color.translucent_crosshair_shadow));
		paint.setAntiAlias(true);

		// Trapezoid parameters

		final int height = activity.screenHeight / 16;
		// The slant is the horizontal run of a side at 60 degrees. For example, a height of 75
		// divided by tan 60° (about 1.732) gives 43 pixels.
		final int slant = (int) (height / Math.tan(Math.PI / 3));
		// The inset is a fixed fraction of the screen width, truncated; a width of 1080 gives 78
		// pixels.
		final int inset = (int) (activity.screenWidth * 0.07297830374753451);

		// Corner coordinates; the top corners are inset by the slant
		final Point botLeft = new Point(inset, height);
		final Point topLeft = new Point(inset + slant, 0);
		final Point botRight = new Point(activity.screenWidth - inset, height);
		// Both top corners move inward by the slant, so the top edge is two slants shorter than
		// the bottom edge.
		final Point topRight = new Point(botRight.x - slant, 0);

		// Prepare background for drawing
		final Bitmap bitmap = Bitmap.createBitmap(activity.screenWidth, height,
				Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);

		// Draw trapezoid
		final Path p = new Path();
		p.setFillType(FillType.EVEN_ODD);

		p.moveTo(botLeft.x, botLeft.y);
		p.lineTo(topLeft.x, topLeft.y);
		p.lineTo(topRight.x, topRight.y);
		p.lineTo(botRight.x, botRight.y);
		p.lineTo(botLeft.x, botLeft.y);
		p.close();
		canvas.drawPath(p, paint);

		activity.statusView.post(new BackgroundSetter(this, bitmap));
	}
}
