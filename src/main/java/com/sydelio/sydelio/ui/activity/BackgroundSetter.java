/*
 * Runs on the UI thread, posted by PreviewMaskRenderer, and sets the rendered mask bitmap as the
 * status view's background, wrapped in a BitmapDrawable built with the activity's resources.
 */
package com.sydelio.sydelio.ui.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

class BackgroundSetter implements Runnable {
	final Bitmap bitmap;
	final PreviewMaskRenderer renderer;
	
	BackgroundSetter(final PreviewMaskRenderer renderer, Bitmap bitmap) {
		this.renderer = renderer;
		this.bitmap = bitmap;
	}
	public void run() {
		// setBackground exists only from API 16 on, so older devices fall back to the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			renderer.activity.statusView.setBackground(new BitmapDrawable(renderer.activity
					.getResources(), bitmap));
		} else {
			@SuppressWarnings("deprecation")
			final Drawable d = new BitmapDrawable(renderer.activity.getResources(),
			bitmap);
			renderer.activity.statusView.setBackgroundDrawable(d);
		}
	}
}
