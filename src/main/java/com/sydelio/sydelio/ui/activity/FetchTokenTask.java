/*
 * Runs the sign-in activity's token fetch on an AsyncTask worker thread, because
 * GoogleAuthUtil.getToken blocks and may not run on the UI thread.
 */
package com.sydelio.sydelio.ui.activity;

import android.os.AsyncTask;

class FetchTokenTask extends AsyncTask<Void, Void, Void> {

	final SignInActivity activity;

	FetchTokenTask(SignInActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		activity.fetchAuthToken();
		return null;
	}

}
