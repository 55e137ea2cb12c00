/*
 * Loads the current tag's bitmap on a worker thread, then shows it in the activity's picture view
 * once back on the UI thread.
 */
package com.sydelio.sydelio.ui.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;

class LoadFigureBitmapTask extends AsyncTask<Void, Void, Bitmap> {

	final ViewSydelioActivity activity;

	LoadFigureBitmapTask(ViewSydelioActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		activity.sydelio.loadBitmap(activity.getApplicationContext());
		return activity.sydelio.getBitmap();
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// onPostExecute runs on the UI thread, as any ImageView update must, and a null bitmap
		// leaves the view with no image.
		activity.pictureView.setImageBitmap(result);
	}
}
