/*
 * Loads a tag's bitmap on a worker thread and then, on the UI thread, has the list host open the
 * tag view. Only the first tag passed to execute is used.
 */
package com.sydelio.sydelio.ui.activity;

import android.os.AsyncTask;

import com.sydelio.sydelio.model.BitmapSydelio;

class OpenTagTask extends AsyncTask<BitmapSydelio, Void, Void> {

	final BaseListActivity host;

	OpenTagTask(BaseListActivity host) {
		this.host = host;
	}

	@Override
	protected Void doInBackground(BitmapSydelio... params) {
		BitmapSydelio tag = params[0];
		tag.loadBitmap(host.getApplicationContext());
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		host.openSydelioView();
	}

}
