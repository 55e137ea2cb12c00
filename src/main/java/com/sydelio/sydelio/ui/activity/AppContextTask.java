package com.sydelio.sydelio.ui.activity;

import android.os.AsyncTask;

import com.sydelio.sydelio.model.Sydelio;

class AppContextTask extends AsyncTask<Void, Void, Void> {
	final Sydelio helper;
	final CamActivity activity;
	
	AppContextTask(final CamActivity activity, final Sydelio helper) {
		this.activity = activity;
		this.helper = helper;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		// Runs on the AsyncTask worker thread, so the load never blocks the UI thread. The task
		// result is always null.
		helper.loadBitmap(activity.getApplicationContext());
		return null;
	}

}
