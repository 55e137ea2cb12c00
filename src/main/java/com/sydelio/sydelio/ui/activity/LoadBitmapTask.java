/*
 * Loads the given Sydelio's bitmap on a background thread using the application context. There is
 * no completion step, so the result exists only inside the Sydelio.
 */
package com.sydelio.sydelio.ui.activity;

import android.os.AsyncTask;

import com.sydelio.sydelio.model.Sydelio;

class LoadBitmapTask extends AsyncTask<Void, Void, Void> {
	final Sydelio sydelio;
	final CamActivity activity;
	
	LoadBitmapTask(final CamActivity activity, final Sydelio sydelio) {
		this.activity = activity;
		this.sydelio = sydelio;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		sydelio.loadBitmap(activity.getApplicationContext());
		return null;
	}

}
